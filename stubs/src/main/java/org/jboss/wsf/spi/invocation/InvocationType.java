/* Stand-in for JBoss AS 5.1 (jbossws-spi 1.x): written from the calls of the bravevex project. */
package org.jboss.wsf.spi.invocation;

/**
 * The kinds of endpoint invocation; the names are those of Deployment.DeploymentType.
 */
public enum InvocationType {
	JAXWS_JSE, JAXWS_EJB3
}
