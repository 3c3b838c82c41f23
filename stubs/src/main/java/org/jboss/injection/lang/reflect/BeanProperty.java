/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.injection.lang.reflect;

/**
 * A property of a bean that an injector sets.
 */
public interface BeanProperty {
	Class<?> getType();

	void set(Object instance, Object value);
}
