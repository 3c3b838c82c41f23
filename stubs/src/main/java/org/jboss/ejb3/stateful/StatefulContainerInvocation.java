/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3.stateful;

import org.jboss.aop.MethodInfo;
import org.jboss.aop.joinpoint.MethodInvocation;
import org.jboss.ejb3.EJBContainer;

/**
 * A call of a stateful bean inside its container: after the domain interceptors it runs the bean
 * method on the session found in the container's cache under the id.
 */
public class StatefulContainerInvocation extends MethodInvocation {
	private final Object id;

	public StatefulContainerInvocation(MethodInfo info, Object id) {
		super(info);
		this.id = id;
	}

	@Override
	protected Object invokeTarget() throws Throwable {
		StatefulContainer container = (StatefulContainer) EJBContainer.getEJBContainer(getAdvisor());
		StatefulBeanContext ctx = container.getCache().get(id);
		ctx.lastUsed = System.currentTimeMillis();
		return container.invokeBean(ctx, getMethod(), getArguments());
	}
}
