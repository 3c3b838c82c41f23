package org.bravevex.accontainer.wsf.invocation;

import javax.naming.NamingException;

import org.bravevex.duservice.DUServiceUtil;
import org.bravevex.duservice.server.DUServer;
import org.jboss.ejb3.Ejb3Registry;
import org.jboss.ejb3.session.SessionContainer;
import org.jboss.wsf.spi.deployment.Endpoint;
import org.jboss.wsf.spi.invocation.Invocation;
import org.jboss.wsf.spi.invocation.InvocationHandler;

/**
 * 调用AEJB的webservice endpoint
 * Passes a web-service call to the EJB container behind a JAXWS_EJB3 endpoint, holding it back
 * while the DU server blocks that container for an update.
 */
public class InvocationHandlerForAEJB extends InvocationHandler {
	public static final String CONTAINER_NAME = "org.jboss.wsf.spi.invocation.ContainerName";

	public InvocationHandlerForAEJB() {
		
	}

	/**
	 * While the container is blocked the calling thread is queued, and suspended inside
	 * queueInvocation until resumeAllBlockedInvocations resumes it. Then the bean method is called
	 * with a null session id (stateless) and its result becomes the invocation's return value. An
	 * exception of the bean is passed on as it is.
	 */
	public void invoke(Endpoint ep, Invocation inv) throws Exception {
		String containerName = getContainerName(ep);
		waitWhileBlocked(containerName);

		SessionContainer container = (SessionContainer) Ejb3Registry.getContainer(containerName);
		Object result;
		try {
			result = container.localInvoke(null, inv.getJavaMethod(), inv.getArgs());
		} catch (Exception e) {
			throw e;
		} catch (Error e) {
			throw e;
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
		inv.setReturnValue(result);
	}

	/**
	 * A NamingException from the DU service is only printed, and the call goes on unblocked.
	 */
	private void waitWhileBlocked(String containerName) {
		try {
			DUServer duServer = DUServiceUtil.getDuServer();
			while (duServer.isBlockedContainer(containerName)) {
				duServer.queueInvocation(Thread.currentThread(), null);
			}
		} catch (NamingException e) {
			e.printStackTrace();
		}
	}

	private String getContainerName(Endpoint ep) {
		String containerName = (String) ep.getProperty(CONTAINER_NAME);
		assert (containerName != null) : "Target container name not set";
		return containerName;
	}

}//end InvocationHandlerForAEJB
