/* Stand-in for JBoss AS 5.1 (jbossws-spi 1.x): written from the calls of the bravevex project. */
package org.jboss.wsf.spi.deployment.integration;

import java.lang.annotation.Annotation;

/**
 * One bean of a WebServiceDeployment.
 */
public interface WebServiceDeclaration {
	/** The annotation of that type on the bean class, or null. */
	<T extends Annotation> T getAnnotation(Class<T> annotationType);
}
