/*
 * Serves as a dynamic-proxy handler that forwards each call to the transaction manager registered
 * under name, looking it up through DUServiceUtil.getDuServer() on every call. invoke packs the
 * call into an InvocationContext, scans the manager's public methods with invocationEquals, and
 * calls the first match reflectively, rethrowing the cause of an InvocationTargetException.
 */
package org.bravevex.duservice.transaction.handler;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bravevex.duservice.DUServiceUtil;
import org.bravevex.duservice.InvocationContext;
import org.bravevex.duservice.transaction.TranManager;

public class TranHandler implements InvocationHandler, Serializable {
	private String name; // the name of the transaction manager to delegate to

	public TranHandler(String name) {
		this.name = name;
	}

	/**
	 * The target is the first public method of the manager whose name, parameter types and return
	 * type all equal the proxied method's. What the manager's method throws reaches the caller.
	 */
	@Override
	public Object invoke(Object o, Method method, Object[] args) throws Throwable {

		String methodName = method.getName();
		Class[] parameterTypes = method.getParameterTypes();
		Class returnType = method.getReturnType();

		InvocationContext ic = new InvocationContext(methodName, parameterTypes, returnType, args);

		TranManager tran = DUServiceUtil.getDuServer().getTran(name);

		Method[] methods = tran.getClass().getMethods();

		Method m = null;

		for (Method me : methods) {
			Class[] pTypes = me.getParameterTypes();
			Class rType = me.getReturnType();
			if (invocationEquals(ic, me.getName(), pTypes, rType)) {
				m = me;
				break;
			}
		}

		try {
			// When no method matched, m is still null and this call throws NullPointerException.
			return m.invoke(tran, ic.getArguments());
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * Compares with exact Class equality, so a manager method taking Object does not match a
	 * proxied method taking String; each mismatch prints its reason to standard output.
	 */
	boolean invocationEquals(InvocationContext ic, String methodName, Class<?>[] paramterTypes, Class<?> returnType) {
		if (!methodName.equals(ic.getMethodName())) {
			System.out.println("methodName not equal!");
			return false;
		}

		if (paramterTypes.length != ic.getParamterTypes().length) {
			System.out.println("paramterTypes.length not equal!");
			return false;
		}

		for (int i = 0; i < paramterTypes.length; i++) {
			if (!paramterTypes[i].equals(ic.getParamterTypes()[i])) {
				System.out.println("paramterTypes not equal!");
				return false;
			}
		}

		if (!returnType.equals(ic.getReturnType())) {
			System.out.println("returnType not equal!");
			return false;
		}

		return true;
	}

}
