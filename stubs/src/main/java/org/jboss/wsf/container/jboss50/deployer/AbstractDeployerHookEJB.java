/* Stand-in for JBoss AS 5.1 (jbossws-jboss50): written from the calls of the bravevex project. */
package org.jboss.wsf.container.jboss50.deployer;

import org.jboss.deployers.spi.DeploymentException;
import org.jboss.deployers.structure.spi.DeploymentUnit;
import org.jboss.logging.Logger;
import org.jboss.wsf.spi.deployment.Deployment;

/**
 * Base of the hooks that the web-service deployer calls for EJB deployment units, one hook per
 * deployment type.
 */
public abstract class AbstractDeployerHookEJB {
	protected final Logger log = Logger.getLogger(getClass());

	public abstract void deploy(DeploymentUnit unit) throws DeploymentException;

	public abstract void undeploy(DeploymentUnit unit);

	public abstract boolean isWebServiceDeployment(DeploymentUnit unit);

	/** Builds the deployment of a unit that has none attached; may return null. */
	public abstract Deployment createDeployment(DeploymentUnit unit);

	/** The deployment type this hook handles. */
	public abstract Deployment.DeploymentType getDeploymentType();

	/**
	 * True when the unit already carries a Deployment of another type than this hook's, so another
	 * hook handles it.
	 */
	public boolean ignoreDeployment(DeploymentUnit unit) {
		Deployment dep = unit.getAttachment(Deployment.class);
		return dep != null && dep.getType() != getDeploymentType();
	}

	/**
	 * The Deployment attached to the unit, else the one createDeployment builds (not attached).
	 */
	public Deployment getDeployment(DeploymentUnit unit) {
		Deployment dep = unit.getAttachment(Deployment.class);
		if (dep == null)
			dep = createDeployment(unit);
		return dep;
	}
}
