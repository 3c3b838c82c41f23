/* Stand-in for JBoss AS 5.1 (jboss-aop): written from the calls of the bravevex project. */
package org.jboss.aop;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jboss.aop.util.MethodHashing;

/**
 * Knows the methods of an advised class by hash (see MethodHashing): all public methods of the
 * class, bridge methods included, then the methods of the given interfaces that the class does
 * not have itself (for instance EJBObject.remove on a remote interface).
 */
public class Advisor {
	private final Domain domain;
	private final Map<Long, MethodInfo> methodInfos = new HashMap<Long, MethodInfo>();

	public Advisor(Domain domain, Class<?> clazz, Collection<Class<?>> interfaces) {
		this.domain = domain;
		for (Method method : clazz.getMethods())
			addMethod(method);
		for (Class<?> itf : interfaces)
			for (Method method : itf.getMethods())
				addMethod(method);
	}

	private void addMethod(Method method) {
		long hash = MethodHashing.methodHash(method);
		if (!methodInfos.containsKey(hash))
			methodInfos.put(hash, new MethodInfo(this, method, hash));
	}

	public Domain getDomain() {
		return domain;
	}

	/** The method with this hash, or null when the advised class has none. */
	public MethodInfo getMethodInfo(long hash) {
		return methodInfos.get(hash);
	}
}
