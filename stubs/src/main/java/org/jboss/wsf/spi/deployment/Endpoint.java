/* Stand-in for JBoss AS 5.1 (jbossws-spi 1.x): written from the calls of the bravevex project. */
package org.jboss.wsf.spi.deployment;

import org.jboss.wsf.spi.invocation.InvocationHandler;

/**
 * One web-service endpoint. Properties carry what the container integration knows about it,
 * e.g. "org.jboss.wsf.spi.invocation.ContainerName" for the EJB container behind it.
 */
public interface Endpoint {
	Service getService();

	void setService(Service service);

	InvocationHandler getInvocationHandler();

	void setInvocationHandler(InvocationHandler invocationHandler);

	/** Returns null for a property never set. */
	Object getProperty(String key);

	void setProperty(String key, Object value);
}
