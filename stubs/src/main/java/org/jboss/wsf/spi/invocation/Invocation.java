/* Stand-in for JBoss AS 5.1 (jbossws-spi 1.x): written from the calls of the bravevex project. */
package org.jboss.wsf.spi.invocation;

import java.lang.reflect.Method;

/**
 * One call of an endpoint: the endpoint method, its arguments, and the return value that the
 * invocation handler sets.
 */
public class Invocation {
	private final Method javaMethod;
	private final Object[] args;
	private Object returnValue;

	public Invocation(Method javaMethod, Object[] args) {
		this.javaMethod = javaMethod;
		this.args = args;
	}

	public Method getJavaMethod() {
		return javaMethod;
	}

	public Object[] getArgs() {
		return args;
	}

	public Object getReturnValue() {
		return returnValue;
	}

	public void setReturnValue(Object returnValue) {
		this.returnValue = returnValue;
	}
}
