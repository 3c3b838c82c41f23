// Stand-in for JBoss AS 5.1 (jbossws-spi 1.x), which no registry serves; written from the
// calls of the bravevex project, not from the JBossWS sources.
package org.jboss.wsf.spi.deployment;

/**
 * A web-service deployment: one service with its endpoints, of one deployment type.
 */
public interface Deployment {
	/**
	 * The kinds of web-service deployment. InvocationType has a constant of the same name for
	 * each, so InvocationType.valueOf(type.toString()) always resolves.
	 */
	enum DeploymentType {
		JAXRPC_JSE, JAXRPC_EJB21, JAXRPC_EJB3, JAXWS_JSE, JAXWS_EJB3
	}

	DeploymentType getType();

	Service getService();

	ClassLoader getRuntimeClassLoader();
}
