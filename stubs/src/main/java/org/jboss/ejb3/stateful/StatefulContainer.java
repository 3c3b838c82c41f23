/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3.stateful;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.ejb.EJBException;

import org.jboss.aop.Domain;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.InvocationResponse;
import org.jboss.aop.util.PayloadKey;
import org.jboss.ejb3.Ejb3Deployment;
import org.jboss.ejb3.cache.CacheFactoryRegistry;
import org.jboss.ejb3.cache.StatefulCache;
import org.jboss.ejb3.common.lang.SerializableMethod;
import org.jboss.ejb3.proxy.impl.invocation.StatefulRemoteInvocation;
import org.jboss.ejb3.session.SessionContainer;
import org.jboss.metadata.ejb.jboss.JBossSessionBeanMetaData;

/**
 * The container of a stateful bean. Its sessions live in its cache (made by a subclass from a
 * factory of getCacheFactoryRegistry()). Every call, from a proxy or localInvoke, arrives as a
 * StatefulRemoteInvocation at dynamicInvoke, which a subclass implements.
 */
public abstract class StatefulContainer extends SessionContainer {
	protected StatefulCache cache;

	public StatefulContainer(ClassLoader cl, String beanClassName, String ejbName, Domain domain,
			Hashtable ctxProperties, Ejb3Deployment deployment, JBossSessionBeanMetaData beanMetaData)
			throws ClassNotFoundException {
		super(cl, beanClassName, ejbName, domain, ctxProperties, deployment, beanMetaData);
	}

	public StatefulCache getCache() {
		return cache;
	}

	/** The cache factories of the container's deployment. */
	public CacheFactoryRegistry getCacheFactoryRegistry() {
		return getDeployment().getCacheFactoryRegistry();
	}

	/**
	 * Runs a StatefulRemoteInvocation: the session is named by its "SFSBInvocation" / "SessionID"
	 * metadata (null: a new one). The response carries the return value or the exception, and the
	 * session id as attachment "NEW_ID".
	 */
	public abstract InvocationResponse dynamicInvoke(Invocation invocation) throws Throwable;

	/** Sends a call of method on session sessionId (null: a new session) through dynamicInvoke. */
	public InvocationResponse dispatch(Object sessionId, Method method, Object[] args) throws Throwable {
		MethodInfo info = getMethodInfo(method);
		if (info == null)
			throw new IllegalArgumentException(method + " is not a method of " + ejbName);
		StatefulRemoteInvocation si = new StatefulRemoteInvocation(info.getHash(), args);
		si.getMetaData().addMetaData("SessionInvocation", "InvokedMethod", new SerializableMethod(method), PayloadKey.AS_IS);
		si.getMetaData().addMetaData("SFSBInvocation", "SessionID", sessionId, PayloadKey.AS_IS);
		si.getMetaData().addMetaData("IS_LOCAL", "GUID", getGUID(), PayloadKey.AS_IS);
		return dynamicInvoke(si);
	}

	public Object localInvoke(Object sessionId, Method method, Object[] args) throws Throwable {
		InvocationResponse response = dispatch(sessionId, method, args);
		if (response.getException() != null)
			throw response.getException();
		return response.getResponse();
	}

	/**
	 * A create method of an EJB 2.1 home: a new session, answered with a proxy of the method's
	 * return type for it.
	 */
	protected InvocationResponse invokeHomeMethod(MethodInfo info, StatefulRemoteInvocation si) throws Throwable {
		Method method = info.getMethod();
		if (!method.getName().startsWith("create"))
			throw new EJBException("Home method " + method.getName() + " is not supported by " + ejbName);
		StatefulBeanContext ctx = getCache().create(method.getParameterTypes(), si.getArguments());
		InvocationResponse response = marshallResponse(si,
				createProxy(new Class<?>[] { method.getReturnType() }, null, ctx.getId()), null);
		response.addAttachment("NEW_ID", ctx.getId());
		return response;
	}

	/** EJBObject.remove ends the session; the other EJBObject methods are not supported. */
	protected InvocationResponse invokeEJBObjectMethod(SerializableMethod method, StatefulRemoteInvocation si)
			throws Throwable {
		if (!method.getName().equals("remove"))
			throw new EJBException("EJBObject." + method.getName() + " is not supported by " + ejbName);
		getCache().remove(si.getMetaData("SFSBInvocation", "SessionID"));
		return marshallResponse(si, null, null);
	}

	/** Also stops the cache. */
	@Override
	protected void lockedStop() throws Exception {
		super.lockedStop();
		if (cache != null)
			cache.stop();
	}
}
