/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.injection;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.jboss.metadata.javaee.spec.RemoteEnvironment;

/**
 * Configures a container from the bean's descriptor metadata (loadXml) and from the annotations
 * of its class, fields and methods (see InjectionUtil.processAnnotations). Field and method
 * handlers put the injectors they build into the given map.
 */
public interface InjectionHandler<X extends RemoteEnvironment> {
	void loadXml(X xml, InjectionContainer container);

	void handleClassAnnotations(Class<?> clazz, InjectionContainer container);

	void handleFieldAnnotations(Field field, InjectionContainer container,
			Map<AccessibleObject, Injector> injectors);

	void handleMethodAnnotations(Method method, InjectionContainer container,
			Map<AccessibleObject, Injector> injectors);
}
