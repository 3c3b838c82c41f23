/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3.session;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.naming.InitialContext;

import org.jboss.aop.joinpoint.InvocationResponse;
import org.jboss.ejb3.Ejb3Registry;
import org.jboss.ejb3.stateful.StatefulContainer;

/**
 * Behind a business proxy: sends each call to the container registered under the GUID, or, for a
 * proxy looked up in JNDI, to the container bound at that JNDI name at the time of the call (such
 * as the next version of the bean). For a stateful bean it goes through
 * StatefulContainer.dynamicInvoke and the proxy keeps the session id the container answers with
 * ("NEW_ID"), so its later calls reach the same session.
 */
public class SessionProxyHandler implements InvocationHandler, Serializable {
	private static final long serialVersionUID = 1L;

	private final String guid;
	private final String jndiName;
	private Object sessionId;

	/** @param jndiName the JNDI name the proxy was looked up under; null for one made otherwise */
	public SessionProxyHandler(String guid, String jndiName, Object sessionId) {
		this.guid = guid;
		this.jndiName = jndiName;
		this.sessionId = sessionId;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			if (method.getName().equals("equals"))
				return proxy == args[0];
			if (method.getName().equals("hashCode"))
				return System.identityHashCode(proxy);
			return "Proxy of " + guid + (sessionId == null ? "" : " session " + sessionId);
		}
		String target = jndiName == null ? guid
				: ((SessionProxyHandler) Proxy.getInvocationHandler(new InitialContext().lookup(jndiName))).guid;
		SessionContainer container = (SessionContainer) Ejb3Registry.getContainer(target);
		if (!(container instanceof StatefulContainer))
			return container.localInvoke(null, method, args);
		InvocationResponse response;
		synchronized (this) {
			response = ((StatefulContainer) container).dispatch(sessionId, method, args);
			if (response.getAttachment("NEW_ID") != null)
				sessionId = response.getAttachment("NEW_ID");
		}
		if (response.getException() != null)
			throw response.getException();
		return response.getResponse();
	}
}
