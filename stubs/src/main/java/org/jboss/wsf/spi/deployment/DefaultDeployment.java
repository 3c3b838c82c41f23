/* Stand-in for JBoss AS 5.1 (jbossws-spi 1.x): written from the calls of the bravevex project. */
package org.jboss.wsf.spi.deployment;

/**
 * A plain deployment for hosts and tests: it owns one DefaultService, made with it.
 */
public class DefaultDeployment implements Deployment {
	private final DeploymentType type;
	private final Service service;
	private final ClassLoader runtimeClassLoader;

	public DefaultDeployment(DeploymentType type, ClassLoader runtimeClassLoader) {
		this.type = type;
		this.runtimeClassLoader = runtimeClassLoader;
		this.service = new DefaultService(this);
	}

	public DeploymentType getType() {
		return type;
	}

	public Service getService() {
		return service;
	}

	public ClassLoader getRuntimeClassLoader() {
		return runtimeClassLoader;
	}
}
