package org.bravevex.acomponent.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Readable at runtime; state and next default to a one-element array, not an empty one.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.METHOD,ElementType.FIELD})
public @interface Transaction {
	String name() default "";
	/**
	 * States of a component for a certain transaction.
	 */
	String[] state() default {""};
	/**
	 * Next states for a certain transaction.
	 */
	String[] next() default {""};
}
