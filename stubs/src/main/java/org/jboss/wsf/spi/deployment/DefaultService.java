/* Stand-in for JBoss AS 5.1 (jbossws-spi 1.x): written from the calls of the bravevex project. */
package org.jboss.wsf.spi.deployment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A plain service for hosts and tests.
 */
public class DefaultService implements Service {
	private final Deployment deployment;
	private final List<Endpoint> endpoints = new ArrayList<Endpoint>();

	public DefaultService(Deployment deployment) {
		this.deployment = deployment;
	}

	public Deployment getDeployment() {
		return deployment;
	}

	public List<Endpoint> getEndpoints() {
		return Collections.unmodifiableList(endpoints);
	}

	public void addEndpoint(Endpoint endpoint) {
		endpoint.setService(this);
		endpoints.add(endpoint);
	}
}
