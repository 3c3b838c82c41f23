/* Stand-in for JBoss AS 5.1 (jboss-aop): written from the calls of the bravevex project. */
package org.jboss.aop.joinpoint;

import java.util.HashMap;
import java.util.Map;

import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.metadata.SimpleMetaData;

/**
 * A call travelling through an interceptor stack. Each invokeNext() hands the call to the next
 * interceptor; after the last one it reaches the target (invokeTarget).
 */
public abstract class Invocation {
	protected SimpleMetaData metadata = new SimpleMetaData();
	protected Object[] arguments;
	protected Interceptor[] interceptors = new Interceptor[0];
	protected int currentInterceptor;
	protected Map<Object, Object> responseContextInfo = new HashMap<Object, Object>();

	public Object invokeNext() throws Throwable {
		if (currentInterceptor < interceptors.length)
			return interceptors[currentInterceptor++].invoke(this);
		return invokeTarget();
	}

	/** Runs the call itself, once every interceptor has passed it on. */
	protected abstract Object invokeTarget() throws Throwable;

	public Object getMetaData(Object group, Object attr) {
		return metadata.getMetaData(group, attr);
	}

	public SimpleMetaData getMetaData() {
		return metadata;
	}

	public void setMetaData(SimpleMetaData metadata) {
		this.metadata = metadata;
	}

	public Object[] getArguments() {
		return arguments;
	}

	public void setArguments(Object[] arguments) {
		this.arguments = arguments;
	}

	/** Values that interceptors put here travel back with the response. */
	public Map<Object, Object> getResponseContextInfo() {
		return responseContextInfo;
	}
}
