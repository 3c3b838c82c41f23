/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3.stateless;

import org.jboss.aop.MethodInfo;
import org.jboss.aop.joinpoint.MethodInvocation;
import org.jboss.ejb3.EJBContainer;

/**
 * A call of a stateless bean inside its container: after the domain interceptors it runs the bean
 * method on an instance from the container's pool.
 */
public class StatelessContainerInvocation extends MethodInvocation {
	public StatelessContainerInvocation(MethodInfo info) {
		super(info);
	}

	@Override
	protected Object invokeTarget() throws Throwable {
		StatelessContainer container = (StatelessContainer) EJBContainer.getEJBContainer(getAdvisor());
		StatelessBeanContext ctx = container.getPooledContext();
		try {
			return container.invokeBean(ctx, getMethod(), getArguments());
		} finally {
			container.releaseContext(ctx);
		}
	}
}
