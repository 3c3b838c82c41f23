/* Stand-in for JBoss AS 5.1 (jboss-aop): written from the calls of the bravevex project. */
package org.jboss.aop.joinpoint;

import java.lang.reflect.Method;

import org.jboss.aop.Advisor;
import org.jboss.aop.MethodInfo;

/**
 * A call of one method; it goes through the interceptors of the method's advisor domain.
 */
public abstract class MethodInvocation extends Invocation {
	protected final MethodInfo info;

	protected MethodInvocation(MethodInfo info) {
		this.info = info;
		this.interceptors = info.getInterceptors();
	}

	public Method getMethod() {
		return info.getMethod();
	}

	public Advisor getAdvisor() {
		return info.getAdvisor();
	}
}
