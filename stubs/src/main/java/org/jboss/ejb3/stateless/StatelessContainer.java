/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3.stateless;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jboss.aop.Domain;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.util.PayloadKey;
import org.jboss.ejb3.Ejb3Deployment;
import org.jboss.ejb3.common.lang.SerializableMethod;
import org.jboss.ejb3.session.SessionContainer;
import org.jboss.metadata.ejb.jboss.JBossSessionBeanMetaData;

/**
 * The container of a stateless bean. Each call takes an instance from its pool (a new one, injected
 * and post-constructed, when the pool is empty) and gives it back afterwards.
 */
public abstract class StatelessContainer extends SessionContainer {
	private final Queue<StatelessBeanContext> pool = new ConcurrentLinkedQueue<StatelessBeanContext>();

	public StatelessContainer(ClassLoader cl, String beanClassName, String ejbName, Domain domain,
			Hashtable ctxProperties, Ejb3Deployment deployment, JBossSessionBeanMetaData beanMetaData)
			throws ClassNotFoundException {
		super(cl, beanClassName, ejbName, domain, ctxProperties, deployment, beanMetaData);
	}

	/** An idle instance from the pool, else a new one. */
	public StatelessBeanContext getPooledContext() {
		StatelessBeanContext ctx = pool.poll();
		if (ctx == null) {
			ctx = (StatelessBeanContext) createBeanContext();
			pushContext(ctx);
			try {
				injectBeanContext(ctx);
				ctx.initialiseInterceptorInstances();
			} finally {
				popContext();
			}
			invokePostConstruct(ctx, null);
		}
		return ctx;
	}

	public void releaseContext(StatelessBeanContext ctx) {
		pool.offer(ctx);
	}

	/** Runs the call through the domain interceptors, the bean's interceptors and the bean method; sessionId is ignored. */
	public Object localInvoke(Object sessionId, Method method, Object[] args) throws Throwable {
		MethodInfo info = getMethodInfo(method);
		if (info == null)
			throw new IllegalArgumentException(method + " is not a method of " + ejbName);
		if (info.getMethod().isBridge())
			info = getMethodInfo(getNonBridgeMethod(info.getMethod()));
		SerializableMethod called = new SerializableMethod(method);
		long start = System.currentTimeMillis();
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(classloader);
		invokedMethod.push(called);
		invokeStats.callIn();
		try {
			StatelessContainerInvocation invocation = new StatelessContainerInvocation(info);
			invocation.setArguments(args);
			invocation.getMetaData().addMetaData("SessionInvocation", "InvokedMethod", called, PayloadKey.AS_IS);
			invocation.getMetaData().addMetaData("IS_LOCAL", "GUID", getGUID(), PayloadKey.AS_IS);
			return invocation.invokeNext();
		} finally {
			invokeStats.updateStats(info.getMethod(), System.currentTimeMillis() - start);
			invokeStats.callOut();
			invokedMethod.pop();
			Thread.currentThread().setContextClassLoader(old);
		}
	}

	/** Also ends the pooled instances (PreDestroy). */
	@Override
	protected void lockedStop() throws Exception {
		super.lockedStop();
		for (StatelessBeanContext ctx = pool.poll(); ctx != null; ctx = pool.poll())
			invokePreDestroy(ctx);
	}
}
