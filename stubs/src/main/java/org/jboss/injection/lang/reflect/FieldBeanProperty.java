/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.injection.lang.reflect;

import java.lang.reflect.Field;

/**
 * A field as a bean property; set works on private fields too.
 */
public class FieldBeanProperty implements BeanProperty {
	private final Field field;

	public FieldBeanProperty(Field field) {
		this.field = field;
		field.setAccessible(true);
	}

	public Class<?> getType() {
		return field.getType();
	}

	/** Throws IllegalArgumentException when the value does not fit the field. */
	public void set(Object instance, Object value) {
		try {
			field.set(instance, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("cannot set " + field, e);
		}
	}

	@Override
	public String toString() {
		return field.toString();
	}
}
