/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3.session;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.NoSuchEJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import org.jboss.aop.Domain;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.InvocationResponse;
import org.jboss.ejb3.EJBContainer;
import org.jboss.ejb3.Ejb3Deployment;
import org.jboss.ejb3.ThreadLocalStack;
import org.jboss.ejb3.common.lang.SerializableMethod;
import org.jboss.util.naming.Util;
import org.jboss.metadata.ejb.jboss.JBossSessionBeanMetaData;

/**
 * The container of a session bean. While it runs, its business proxies are bound in the global
 * JNDI namespace at ejbName + "/remote" (remote business interfaces) and ejbName + "/local"
 * (local ones); each lookup gives a new proxy (for a stateful bean: a new session on its first
 * call).
 */
public abstract class SessionContainer extends EJBContainer {
	/** The method being called on this thread, as the client called it. */
	protected static final ThreadLocalStack<SerializableMethod> invokedMethod = new ThreadLocalStack<SerializableMethod>();

	protected SessionContainer(ClassLoader cl, String beanClassName, String ejbName, Domain domain,
			Hashtable ctxProperties, Ejb3Deployment deployment, JBossSessionBeanMetaData beanMetaData)
			throws ClassNotFoundException {
		super(cl, beanClassName, ejbName, domain, ctxProperties, deployment, beanMetaData);
	}

	/**
	 * Calls a business method in this container, through the same chain as a proxy call.
	 *
	 * @param sessionId the session of a stateful bean (null: a new session); null for a stateless bean
	 * @param method the business method (of the bean class or a business interface)
	 * @return what the bean method returned; what it threw is thrown as it is
	 */
	public abstract Object localInvoke(Object sessionId, Method method, Object[] args) throws Throwable;

	/**
	 * A proxy implementing the interfaces whose calls go to this container, or to the one bound at
	 * jndiName if not null (and session, if any).
	 */
	public Object createProxy(Class<?>[] interfaces, String jndiName, Object sessionId) {
		return Proxy.newProxyInstance(classloader, interfaces, new SessionProxyHandler(getGUID(), jndiName, sessionId));
	}

	@Override
	protected void lockedStart() throws Exception {
		super.lockedStart();
		Context ctx = getInitialContext();
		if (!getRemoteInterfaces().isEmpty())
			Util.rebind(ctx, ejbName + "/remote", proxyReference("remote", getRemoteInterfaces()));
		if (!getLocalInterfaces().isEmpty())
			Util.rebind(ctx, ejbName + "/local", proxyReference("local", getLocalInterfaces()));
	}

	private Reference proxyReference(String view, List<Class<?>> interfaces) {
		Reference ref = new Reference(interfaces.get(0).getName(), SessionProxyObjectFactory.class.getName(), null);
		ref.add(new StringRefAddr(SessionProxyObjectFactory.GUID, getGUID()));
		ref.add(new StringRefAddr(SessionProxyObjectFactory.VIEW, view));
		return ref;
	}

	@Override
	protected void lockedStop() throws Exception {
		Context ctx = getInitialContext();
		for (String name : new String[] { ejbName + "/remote", ejbName + "/local" }) {
			try {
				Util.unbind(ctx, name);
			} catch (NameNotFoundException e) {
				// not bound: nothing to do
			}
		}
		super.lockedStop();
	}

	private boolean isDeclaredBy(SerializableMethod method, Class<?>... types) {
		try {
			Class<?> declaring = classloader.loadClass(method.getDeclaringClassName());
			for (Class<?> type : types)
				if (type.isAssignableFrom(declaring))
					return true;
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** A method of an EJB 2.1 home interface (EJBHome / EJBLocalHome). */
	protected boolean isHomeMethod(SerializableMethod method) {
		return isDeclaredBy(method, EJBHome.class, EJBLocalHome.class);
	}

	/** A method of EJBObject / EJBLocalObject themselves (remove, getPrimaryKey, ...). */
	protected boolean isEjbObjectMethod(SerializableMethod method) {
		return method.getDeclaringClassName().equals(EJBObject.class.getName())
				|| method.getDeclaringClassName().equals(EJBLocalObject.class.getName());
	}

	/** The bean method that a bridge method stands for; the bridge itself when none is found. */
	protected Method getNonBridgeMethod(Method bridge) {
		Class<?>[] bridgeTypes = bridge.getParameterTypes();
		for (Method candidate : getBeanClass().getMethods()) {
			if (candidate.isBridge() || !candidate.getName().equals(bridge.getName())
					|| candidate.getParameterTypes().length != bridgeTypes.length
					|| !bridge.getReturnType().isAssignableFrom(candidate.getReturnType()))
				continue;
			boolean matches = true;
			for (int i = 0; i < bridgeTypes.length; i++)
				matches &= bridgeTypes[i].isAssignableFrom(candidate.getParameterTypes()[i]);
			if (matches)
				return candidate;
		}
		return bridge;
	}

	/**
	 * The exception a client of the interface expects for a missing session: NoSuchObjectException
	 * for an EJBObject, NoSuchObjectLocalException for an EJBLocalObject, else e itself.
	 */
	protected Exception constructProperNoSuchEjbException(NoSuchEJBException e, String invokingClassName) {
		try {
			Class<?> invoking = classloader.loadClass(invokingClassName);
			if (EJBObject.class.isAssignableFrom(invoking)) {
				NoSuchObjectException remote = new NoSuchObjectException(e.getMessage());
				remote.initCause(e);
				return remote;
			}
			if (EJBLocalObject.class.isAssignableFrom(invoking))
				return new NoSuchObjectLocalException(e.getMessage(), e);
		} catch (ClassNotFoundException ignore) {
			// not a class of this bean: keep e
		}
		return e;
	}

	/** The response of a call that returned. */
	protected InvocationResponse marshallResponse(Invocation invocation, Object returnValue,
			Map<Object, Object> responseContext) {
		InvocationResponse response = new InvocationResponse(returnValue);
		return response;
	}

	/** The response of a call that threw; the client rethrows the exception. */
	protected InvocationResponse marshallException(Invocation invocation, Throwable exception,
			Map<Object, Object> responseContext) {
		InvocationResponse response = new InvocationResponse(null);
		response.setException(exception);
		return response;
	}
}
