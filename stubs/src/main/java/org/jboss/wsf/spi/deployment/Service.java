/* Stand-in for JBoss AS 5.1 (jbossws-spi 1.x): written from the calls of the bravevex project. */
package org.jboss.wsf.spi.deployment;

import java.util.List;

/**
 * The service of a deployment, holding its endpoints.
 */
public interface Service {
	Deployment getDeployment();

	/** The endpoints in the order they were added; the list is read-only. */
	List<Endpoint> getEndpoints();

	/** Adds the endpoint and makes this service its service. */
	void addEndpoint(Endpoint endpoint);
}
