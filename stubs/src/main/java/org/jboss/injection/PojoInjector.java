/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.injection;

/**
 * Injects one dependency into a plain object.
 */
public interface PojoInjector {
	void inject(Object instance);
}
