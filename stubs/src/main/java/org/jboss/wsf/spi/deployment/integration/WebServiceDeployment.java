/* Stand-in for JBoss AS 5.1 (jbossws-spi 1.x): written from the calls of the bravevex project. */
package org.jboss.wsf.spi.deployment.integration;

import java.util.List;

/**
 * Attached to a deployment unit by the EJB3 deployer: the beans of the unit that may be
 * web-service endpoints.
 */
public interface WebServiceDeployment {
	List<WebServiceDeclaration> getServiceEndpoints();
}
