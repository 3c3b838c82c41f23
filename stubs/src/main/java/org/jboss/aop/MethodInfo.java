/* Stand-in for JBoss AS 5.1 (jboss-aop): written from the calls of the bravevex project. */
package org.jboss.aop;

import java.lang.reflect.Method;

import org.jboss.aop.advice.Interceptor;

/**
 * A method an Advisor knows, with its hash and the interceptors that calls of it go through.
 */
public class MethodInfo {
	private final Advisor advisor;
	private final Method method;
	private final long hash;

	public MethodInfo(Advisor advisor, Method method, long hash) {
		this.advisor = advisor;
		this.method = method;
		this.hash = hash;
	}

	public Advisor getAdvisor() {
		return advisor;
	}

	public Method getMethod() {
		return method;
	}

	public long getHash() {
		return hash;
	}

	/** The advisor's domain stack as it is now; none without a domain. */
	public Interceptor[] getInterceptors() {
		Domain domain = advisor.getDomain();
		if (domain == null)
			return new Interceptor[0];
		return domain.getInterceptors().toArray(new Interceptor[0]);
	}
}
