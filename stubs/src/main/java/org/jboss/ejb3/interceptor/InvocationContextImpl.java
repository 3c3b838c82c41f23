/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3.interceptor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The javax.interceptor chain of one call: each proceed() calls the next interceptor method
 * (an AroundInvoke or lifecycle callback taking this context), and after the last one the target:
 * the business method with the parameters, or, for a lifecycle event (method null), the target's
 * own callback methods.
 */
public class InvocationContextImpl implements javax.interceptor.InvocationContext {
	private final Object target;
	private final Method method;
	private Object[] parameters;
	private final List<Object> interceptors;
	private final List<Method> interceptorMethods;
	private final List<Method> targetCallbacks;
	private final Map<String, Object> contextData = new HashMap<String, Object>();
	private int next;

	public InvocationContextImpl(Object target, Method method, Object[] parameters, List<Object> interceptors,
			List<Method> interceptorMethods, List<Method> targetCallbacks) {
		this.target = target;
		this.method = method;
		this.parameters = parameters;
		this.interceptors = interceptors;
		this.interceptorMethods = interceptorMethods;
		this.targetCallbacks = targetCallbacks;
	}

	public Object proceed() throws Exception {
		if (next < interceptors.size()) {
			int current = next++;
			try {
				return invoke(interceptorMethods.get(current), interceptors.get(current), this);
			} finally {
				next = current;
			}
		}
		if (method != null)
			return invoke(method, target, parameters);
		for (Method callback : targetCallbacks)
			invoke(callback, target);
		return null;
	}

	/** Calls the method, passing on what it throws as it is. */
	private static Object invoke(Method m, Object obj, Object... args) throws Exception {
		try {
			m.setAccessible(true);
			return m.invoke(obj, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception)
				throw (Exception) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new UndeclaredThrowableException(cause);
		}
	}

	public Object getTarget() {
		return target;
	}

	/** Null: a call of this context never comes from a timer. */
	public Object getTimer() {
		return null;
	}

	/** The business method; null for a lifecycle event. */
	public Method getMethod() {
		return method;
	}

	/** Null: no interceptor runs around a constructor here. */
	public Constructor<?> getConstructor() {
		return null;
	}

	public Object[] getParameters() {
		if (method == null)
			throw new IllegalStateException("A lifecycle callback has no parameters");
		return parameters;
	}

	public void setParameters(Object[] parameters) {
		if (method == null)
			throw new IllegalStateException("A lifecycle callback has no parameters");
		this.parameters = parameters;
	}

	public Map<String, Object> getContextData() {
		return contextData;
	}
}
