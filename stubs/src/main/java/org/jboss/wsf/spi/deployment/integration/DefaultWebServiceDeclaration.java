/* Stand-in for JBoss AS 5.1 (jbossws-spi 1.x): written from the calls of the bravevex project. */
package org.jboss.wsf.spi.deployment.integration;

import java.lang.annotation.Annotation;

/**
 * A plain declaration for the host: annotations are read from the bean class.
 */
public class DefaultWebServiceDeclaration implements WebServiceDeclaration {
	private final Class<?> beanClass;

	public DefaultWebServiceDeclaration(Class<?> beanClass) {
		this.beanClass = beanClass;
	}

	public <T extends Annotation> T getAnnotation(Class<T> annotationType) {
		return beanClass.getAnnotation(annotationType);
	}
}
