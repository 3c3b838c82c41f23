/*
 * An EJB around-invoke interceptor that inspects the DU service before each business call. It gets
 * a proxy to the local DUService MBean and reads its server's quiescence flag and its transaction
 * method, comparing that method with the one being invoked. It then does the same for every remote
 * host the service lists, reaching each one over JNDI and the JMX RMI adaptor. It then proceeds
 * with the call.
 */
package org.bravevex.duservice.interceptors;

import java.lang.reflect.Method;
import java.util.Properties;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;
import javax.management.MBeanServerInvocationHandler;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.bravevex.duservice.DUServiceMBean;
import org.bravevex.duservice.server.DUServer;
import org.jboss.jmx.adaptor.rmi.RMIAdaptor;
import org.jboss.mx.util.MBeanProxyExt;

public class InjectInterceptor {

	@AroundInvoke
	public Object invoke(InvocationContext ctx) throws Exception{
		/** 判断本地主机 */
		DUServiceMBean duService = (DUServiceMBean) MBeanProxyExt.create(DUServiceMBean.class,DUServiceMBean.OBJECT_NAME);
		if(duService.getDUServer().isQuiescence()){
			Method m = duService.getDUServer().getTranmanager().getTransactionmethod();
			if(m != null && m.equals(ctx.getMethod()));
		}
		
        // One Properties object is reused across hosts. Only the provider URL is overwritten on
        // each pass, so the naming factory setting carries over.
        Properties props = new Properties();
        props.put("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
		/**遍历调用每个远程jvm的查询接口*/
		for(String IP:duService.getRemoteIP())
		{
	        // Each remote host is reached on JNDI port 1099; the entry from getRemoteIP is used as
	        // the host part as it stands.
	        props.put("java.naming.provider.url", IP+":1099");
	        Context ctx1 = new InitialContext(props);
	        RMIAdaptor server = (RMIAdaptor)ctx1.lookup("jmx/invoker/RMIAdaptor");
	        DUServiceMBean myService = (DUServiceMBean)MBeanServerInvocationHandler.newProxyInstance(
	        		server, DUServiceMBean.OBJECT_NAME, DUServiceMBean.class, false);
	        DUServer remoteDuserver = myService.getDUServer();
			if(remoteDuserver.isQuiescence()){
				Method m = remoteDuserver.getTranmanager().getTransactionmethod();
				if(m != null && m.equals(ctx.getMethod()));
			}
		}
		return ctx.proceed();
	}

}
