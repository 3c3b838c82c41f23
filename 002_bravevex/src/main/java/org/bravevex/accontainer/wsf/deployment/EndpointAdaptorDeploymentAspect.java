/*
 * Gives each endpoint of a deployment an invocation handler chosen from the deployment type, and
 * hands the deployment's runtime class loader to the DU server. create calls getInvocationHandler
 * for each endpoint, and only a JAXWS_EJB3 type yields a handler, so any other type makes create
 * throw IllegalArgumentException.
 */
package org.bravevex.accontainer.wsf.deployment;

import javax.naming.NamingException;

import org.bravevex.accontainer.wsf.invocation.InvocationHandlerForAEJB;
import org.bravevex.duservice.DUServiceUtil;
import org.jboss.wsf.spi.deployment.Deployment;
import org.jboss.wsf.spi.deployment.DeploymentAspect;
import org.jboss.wsf.spi.deployment.Endpoint;
import org.jboss.wsf.spi.invocation.InvocationHandler;
import org.jboss.wsf.spi.invocation.InvocationType;

/**
 * 扫描EJB后面是否到了webservice
 */
public class EndpointAdaptorDeploymentAspect extends DeploymentAspect {
	public EndpointAdaptorDeploymentAspect() {
		
	}

	public void create(Deployment dep){
		for (Endpoint ep : dep.getService().getEndpoints()) {
			InvocationHandler invocationHandler = getInvocationHandler(ep);
			if (invocationHandler != null) {
				ep.setInvocationHandler(invocationHandler);
			}
			try {
				// Runs once per endpoint with the same class loader; a naming failure is printed
				// and the loop goes on to the next endpoint.
				DUServiceUtil.getDuServer().setFreshEndpointClassLoader(dep.getRuntimeClassLoader());
			} catch (NamingException e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 根据不同的endpoint类型，返回不同的invocationHandler
	 */
	private InvocationHandler getInvocationHandler(Endpoint ep){
		Deployment dep = ep.getService().getDeployment();
		Deployment.DeploymentType depType = dep.getType();
		String key = depType.toString();
		// Enum valueOf throws IllegalArgumentException when the deployment type's name has no
		// InvocationType constant of the same name.
		InvocationType type = InvocationType.valueOf(key);
		InvocationHandler handler = null;

		switch (type) {
			case JAXWS_EJB3:
				handler = new InvocationHandlerForAEJB();
				break;
			default:
				break;
		}

		if (handler == null) {
			throw new IllegalArgumentException(
					"Unable to resolve InvocationHandler for type " + type);
		}
		return handler;
	}

}//end EndpointAdaptorDeploymentAspect
