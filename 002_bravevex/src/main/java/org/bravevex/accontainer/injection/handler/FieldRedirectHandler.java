/*
 * Proxy invocation handler that forwards each call to the wrapped EncInjector. invoke packs the
 * proxy method's name, parameter types, return type and arguments into an InvocationContext. It
 * then scans the injector class's public methods for the first one whose signature matches and
 * calls that method reflectively.
 */
package org.bravevex.accontainer.injection.handler;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.bravevex.duservice.InvocationContext;
import org.jboss.injection.EncInjector;

public class FieldRedirectHandler implements InvocationHandler, Serializable {

	private EncInjector encInjector;

	public FieldRedirectHandler(EncInjector encInjector) {
		this.encInjector = encInjector;
	}

	@Override
	public Object invoke(Object o, Method method, Object[] args) throws Throwable {
		String invocation = method.getName();
		Class[] types = method.getParameterTypes();
		Class returnType = method.getReturnType();
		InvocationContext ic = new InvocationContext(invocation, types, returnType, args);

		Method[] methods = encInjector.getClass().getMethods();
		Method mn = null;
		for (Method m : methods) {
			Class[] types2 = m.getParameterTypes();
			Class returnType2 = m.getReturnType();
			if (ic.invocationEquals(m.getName(), types2, returnType2)) {
				mn = m;
				break;
			}
		}
		
		// Matching is by signature, not by Method identity, so the injector class's own method
		// object is the one invoked. Anything that method throws comes back wrapped in
		// InvocationTargetException, as Method.invoke does.
		return mn.invoke(encInjector, ic.getArguments());
	}
}
