// Stand-in for JBoss AS 5.1 (jbossws-spi 1.x), which no registry serves; written from the
// calls of the bravevex project, not from the JBossWS sources.
package org.jboss.wsf.spi.deployment;

/**
 * A plain deployment for hosts and tests: it owns one DefaultService, made with it.
 */
public class DefaultDeployment implements Deployment {
	private final DeploymentType type;
	private final Service service;
	private ClassLoader runtimeClassLoader;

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

	public void setRuntimeClassLoader(ClassLoader runtimeClassLoader) {
		this.runtimeClassLoader = runtimeClassLoader;
	}
}
