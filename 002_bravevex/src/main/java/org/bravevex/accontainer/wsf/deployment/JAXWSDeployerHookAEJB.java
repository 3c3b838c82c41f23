/*
 * Deployer hook that, when a unit with annotated web service endpoints is deployed, resumes the
 * invocations the DU server blocked on the EJB container behind each JAXWS_EJB3 endpoint. deploy
 * skips units that ignoreDeployment rejects or that isWebServiceDeployment finds no annotated
 * declaration in, and takes the Deployment from getDeployment. It then reads each endpoint's
 * container name property and calls resumeAllBlockedInvocations with it. createDeployment returns
 * null and undeploy does nothing.
 */
package org.bravevex.accontainer.wsf.deployment;

import java.util.Iterator;

import javax.jws.WebService;
import javax.naming.NamingException;
import javax.xml.ws.WebServiceProvider;

import org.bravevex.accontainer.wsf.invocation.InvocationHandlerForAEJB;
import org.bravevex.duservice.DUServiceUtil;
import org.jboss.deployers.spi.DeploymentException;
import org.jboss.deployers.structure.spi.DeploymentUnit;
import org.jboss.wsf.container.jboss50.deployer.AbstractDeployerHookEJB;
import org.jboss.wsf.spi.deployment.Deployment;
import org.jboss.wsf.spi.deployment.Endpoint;
import org.jboss.wsf.spi.deployment.integration.WebServiceDeclaration;
import org.jboss.wsf.spi.deployment.integration.WebServiceDeployment;
import org.jboss.wsf.spi.invocation.InvocationType;

public class JAXWSDeployerHookAEJB extends AbstractDeployerHookEJB {
	/***
	 * 在deploy AEJB的webservice时，调用此方法
	 * 恢复相应EJB容器上被阻塞的调用
	 */
	@Override
	public void deploy(DeploymentUnit unit) throws DeploymentException {
		if (ignoreDeployment(unit))
			return;
		if (isWebServiceDeployment(unit)) {
			log.debug("deploy: " + unit.getName());
			Deployment dep = getDeployment(unit);
			if (dep == null)
				return;
			
			for (Endpoint ep : dep.getService().getEndpoints()) {
				// The type is read through each endpoint's own service deployment, so the check is
				// made per endpoint rather than once for the unit.
				Deployment depm = ep.getService().getDeployment();
				Deployment.DeploymentType depType = depm.getType();
				String key = depType.toString();
				// valueOf throws IllegalArgumentException if the type name has no InvocationType
				// match, and that exception is not caught here, so deploy stops.
				InvocationType type = InvocationType.valueOf(key);
				if (type == InvocationType.JAXWS_EJB3) {
					//恢复相应EJB容器上被阻塞的请求
					String con=getContainerName(ep);
					try {
						// A naming failure is printed and the remaining endpoints are still
						// resumed.
						DUServiceUtil.getDuServer().resumeAllBlockedInvocations(con);
					} catch (NamingException e) {
						e.printStackTrace();
					}
				}// end if
			}// end for
			return;
		}// end if
	}
	
	private String getContainerName(Endpoint ep){
		String containerName = (String) ep
				.getProperty(InvocationHandlerForAEJB.CONTAINER_NAME);
		// With assertions disabled, a missing property is passed on as null to
		// resumeAllBlockedInvocations.
		assert (containerName != null) : "Target container name not set";
		return containerName;
	}

	@Override
	public void undeploy(DeploymentUnit unit) {

	}

	@Override
	public boolean isWebServiceDeployment(DeploymentUnit unit) {
		WebServiceDeployment webServiceDeployment = (WebServiceDeployment) unit
				.getAttachment(WebServiceDeployment.class);
		if (webServiceDeployment == null)
			return false;
		boolean isWebServiceDeployment = false;
		// Stops at the first declaration annotated with WebService or WebServiceProvider; a
		// deployment with no endpoints, or with none annotated, is not treated as a web service
		// deployment.
		for (WebServiceDeclaration container : webServiceDeployment
				.getServiceEndpoints()) {
			// We want at least one webservice endpoint in this deployment, else
			// it is not a webservice deployment
			if (isWebServiceBean(container)) {
				isWebServiceDeployment = true;
				break;
			}
		}
		return isWebServiceDeployment;
	}

	private boolean isWebServiceBean(WebServiceDeclaration container) {
		boolean isWebServiceBean = false;
		boolean isWebService = (container
				.getAnnotation(WebService.class) != null);
		boolean isWebServiceProvider = (container
				.getAnnotation(WebServiceProvider.class) != null);
		isWebServiceBean = isWebService || isWebServiceProvider;
		return isWebServiceBean;
	}

	@Override
	public Deployment createDeployment(DeploymentUnit unit) {
		return null;
	}

	@Override
	public Deployment.DeploymentType getDeploymentType() {
		return Deployment.DeploymentType.JAXWS_EJB3;
	}
}
