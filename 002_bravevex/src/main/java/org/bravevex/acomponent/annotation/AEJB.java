package org.bravevex.acomponent.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that AEJBHandler injects with a re-bindable proxy of the EJB bound at mappedName.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface AEJB {
	String name() default "";
	String mappedName() default "";
	String beanName() default "";
}
