/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.injection;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.util.Map;

import javax.naming.Context;

import org.jboss.ejb3.MCDependencyPolicy;

/**
 * What injection handlers see of the container they configure.
 */
public interface InjectionContainer {
	ClassLoader getClassloader();

	/** The container's own naming context (environment naming context). */
	Context getEnc();

	/** ENC injectors by ENC name; the container runs them when it starts. */
	Map<String, EncInjector> getEncInjectors();

	/** The annotation on a field or method of the bean, or null. */
	<T extends Annotation> T getAnnotation(Class<T> annotationType, AccessibleObject member);

	/** Collects what the container needs before it can run (for instance "jndi:Foo/remote"). */
	MCDependencyPolicy getDependencyPolicy();
}
