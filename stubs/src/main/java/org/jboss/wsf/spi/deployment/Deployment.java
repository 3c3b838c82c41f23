/* Stand-in for JBoss AS 5.1 (jbossws-spi 1.x): written from the calls of the bravevex project. */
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
		JAXWS_JSE, JAXWS_EJB3
	}

	DeploymentType getType();

	Service getService();

	ClassLoader getRuntimeClassLoader();
}
