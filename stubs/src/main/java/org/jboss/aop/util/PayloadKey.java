/* Stand-in for JBoss AS 5.1 (jboss-aop): written from the calls of the bravevex project. */
package org.jboss.aop.util;

/**
 * How a metadata value travels with an invocation. AS_IS: the value itself is kept and passed on.
 */
public enum PayloadKey {
	AS_IS
}
