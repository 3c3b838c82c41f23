/* Stand-in for JBoss AS 5.1 (jboss-ejb3-ext-api): written from the calls of the bravevex project. */
package org.jboss.ejb3.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the interceptor domain (org.jboss.aop.Domain) of a bean's container.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AspectDomain {
	String value();
}
