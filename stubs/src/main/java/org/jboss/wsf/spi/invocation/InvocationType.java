// Stand-in for JBoss AS 5.1 (jbossws-spi 1.x), which no registry serves; written from the
// calls of the bravevex project, not from the JBossWS sources.
package org.jboss.wsf.spi.invocation;

/**
 * The kinds of endpoint invocation; the names are those of Deployment.DeploymentType.
 */
public enum InvocationType {
	JAXRPC_JSE, JAXRPC_EJB21, JAXRPC_EJB3, JAXWS_JSE, JAXWS_EJB3
}
