/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.injection;

import org.jboss.metadata.javaee.spec.RemoteEnvironment;

/**
 * Base of injection handlers.
 */
public abstract class AbstractHandler<X extends RemoteEnvironment> implements InjectionHandler<X> {
	/** Records that the container needs the global JNDI name: demand "jndi:" + jndiName. */
	protected void addJNDIDependency(InjectionContainer container, String jndiName) {
		container.getDependencyPolicy().addDependency("jndi:" + jndiName);
	}
}
