/* Stand-in for JBoss AS 5.1 (jbossws-spi 1.x): written from the calls of the bravevex project. */
package org.jboss.wsf.spi.deployment;

/**
 * One step that the web-service deployer runs on each deployment; the base does nothing.
 */
public abstract class DeploymentAspect {
	public void create(Deployment dep) {
	}
}
