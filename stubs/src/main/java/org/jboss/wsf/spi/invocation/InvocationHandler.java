/* Stand-in for JBoss AS 5.1 (jbossws-spi 1.x): written from the calls of the bravevex project. */
package org.jboss.wsf.spi.invocation;

import org.jboss.wsf.spi.deployment.Endpoint;

/**
 * Carries a web-service call to the target behind an endpoint. The web-service stack calls
 * endpoint.getInvocationHandler().invoke(endpoint, invocation) and reads the return value from
 * the invocation afterwards.
 */
public abstract class InvocationHandler {
	public abstract void invoke(Endpoint ep, Invocation inv) throws Exception;
}
