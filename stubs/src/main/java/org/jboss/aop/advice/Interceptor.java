/* Stand-in for JBoss AS 5.1 (jboss-aop): written from the calls of the bravevex project. */
package org.jboss.aop.advice;

import org.jboss.aop.joinpoint.Invocation;

/**
 * One element of a Domain's interceptor stack. invoke does its work and passes the call on with
 * invocation.invokeNext().
 */
public interface Interceptor {
	String getName();

	Object invoke(Invocation invocation) throws Throwable;
}
