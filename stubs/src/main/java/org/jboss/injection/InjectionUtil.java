/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.injection;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jboss.metadata.javaee.spec.RemoteEnvironment;

public class InjectionUtil {
	/**
	 * Runs the handlers over a bean class: handleClassAnnotations on the class itself, then
	 * handleMethodAnnotations for every method and handleFieldAnnotations for every field declared
	 * by the class or its superclasses (the class's own first), so a field's injector finds what the
	 * methods' annotations set up (the transaction manager of @Transaction). Returns the injectors
	 * the handlers built, by field or method.
	 */
	public static <X extends RemoteEnvironment> Map<AccessibleObject, Injector> processAnnotations(
			InjectionContainer container, Collection<InjectionHandler<X>> handlers, Class<?> clazz) {
		Map<AccessibleObject, Injector> injectors = new LinkedHashMap<AccessibleObject, Injector>();
		for (InjectionHandler<X> handler : handlers)
			handler.handleClassAnnotations(clazz, container);
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods())
				for (InjectionHandler<X> handler : handlers)
					handler.handleMethodAnnotations(method, container, injectors);
			for (Field field : c.getDeclaredFields())
				for (InjectionHandler<X> handler : handlers)
					handler.handleFieldAnnotations(field, container, injectors);
		}
		return injectors;
	}

	/** The default ENC name of a field: "env/" + declaring class name + "/" + field name. */
	public static String getEncName(Field field) {
		return "env/" + field.getDeclaringClass().getName() + "/" + field.getName();
	}
}
