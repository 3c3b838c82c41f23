/* Stand-in for JBoss AS 5.1 (jbossws-spi 1.x): written from the calls of the bravevex project. */
package org.jboss.wsf.spi.deployment;

import java.util.HashMap;
import java.util.Map;

import org.jboss.wsf.spi.invocation.InvocationHandler;

/**
 * A plain endpoint for hosts and tests; Service.addEndpoint sets its service.
 */
public class DefaultEndpoint implements Endpoint {
	private Service service;
	private InvocationHandler invocationHandler;
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public Service getService() {
		return service;
	}

	public void setService(Service service) {
		this.service = service;
	}

	public InvocationHandler getInvocationHandler() {
		return invocationHandler;
	}

	public void setInvocationHandler(InvocationHandler invocationHandler) {
		this.invocationHandler = invocationHandler;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}
}
