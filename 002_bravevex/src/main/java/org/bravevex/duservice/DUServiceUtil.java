/*
 * Static helpers that reach the DUService MBean. Local calls go through an MBeanProxyExt proxy on
 * OBJECT_NAME. Remote calls use a JNDI lookup of the RMI adaptor on host:1099 and a JMX proxy
 * built over it, so each interface call becomes a remote MBean invocation.
 */
package org.bravevex.duservice;

import java.util.Properties;

import javax.management.MBeanServerInvocationHandler;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.bravevex.duservice.server.DUServer;
import org.jboss.jmx.adaptor.rmi.RMIAdaptor;
import org.jboss.mx.util.MBeanProxyExt;

public class DUServiceUtil {
	public static DUServer getDuServer() throws NamingException {
		// Each call builds a new proxy; no proxy is cached.
		DUServiceMBean duService = (DUServiceMBean) MBeanProxyExt.create(
				DUServiceMBean.class, DUServiceMBean.OBJECT_NAME);

		return duService.getDUServer();
	}
	
	public static void addDenpendence(String encName, String JndiName){
		
		DUServiceMBean duService = (DUServiceMBean) MBeanProxyExt.create(
				DUServiceMBean.class, DUServiceMBean.OBJECT_NAME);
		duService.addDenpendence(encName, JndiName);
	}
	
	public static Object[] getEncName(String JndiName){
		DUServiceMBean duService = (DUServiceMBean) MBeanProxyExt.create(
				DUServiceMBean.class, DUServiceMBean.OBJECT_NAME);
		return duService.getEncName(JndiName);
	}

	/**
	 * Returns null when the naming lookup fails, and ComponentManager.getRemoteNeighbours checks
	 * for that.
	 */
	public static DUServiceMBean getRemoteDuservice(String IP) {
		// Adaptor: jmx/invoker/RMIAdaptor
		// DUService mBean: service=DUService
		Properties props = new Properties();
		props.put(Context.INITIAL_CONTEXT_FACTORY,
				"org.jnp.interfaces.NamingContextFactory");
		props.put(Context.PROVIDER_URL, IP + ":1099");
		DUServiceMBean duService = null;
		Context ctx;
		try {
			ctx = new InitialContext(props);
			RMIAdaptor server = (RMIAdaptor) ctx
					.lookup("jmx/invoker/RMIAdaptor");
			// The final false asks for a proxy that does not also act as a notification
			// broadcaster.
			duService = (DUServiceMBean) MBeanServerInvocationHandler
					.newProxyInstance(server, DUServiceMBean.OBJECT_NAME,
							DUServiceMBean.class, false);

		} catch (NamingException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return duService;
	}
}
