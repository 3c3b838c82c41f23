/* Stand-in for JBoss AS 5.1 (jboss-ejb3-ext-api): written from the calls of the bravevex project. */
package org.jboss.ejb3.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Cache settings of a stateful bean.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CacheConfig {
	/** Whether replicating a session counts as passivating it. */
	boolean replicationIsPassivation() default true;
}
