/* Stand-in for JBoss AS 5.1 (jboss-ejb3-common): written from the calls of the bravevex project. */
package org.jboss.ejb3.common.lang;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * A method by name: its name, the class that declares it, and the class (business interface) it
 * was called through.
 */
public class SerializableMethod implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String declaringClassName;
	private final String actualClassName;

	public SerializableMethod(Method method) {
		this(method, method.getDeclaringClass());
	}

	public SerializableMethod(Method method, Class<?> actualClass) {
		this.name = method.getName();
		this.declaringClassName = method.getDeclaringClass().getName();
		this.actualClassName = actualClass.getName();
	}

	public String getName() {
		return name;
	}

	public String getDeclaringClassName() {
		return declaringClassName;
	}

	public String getActualClassName() {
		return actualClassName;
	}

	@Override
	public String toString() {
		return declaringClassName + "." + name + " (called through " + actualClassName + ")";
	}
}
