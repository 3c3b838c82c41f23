/*
 * Marks a type, at runtime, with a required array of strings named context.
 */
package org.bravevex.acomponent.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AcomponentInfo {
	/**
	 * Context list of the component.
	 */
    String[] context();
}
