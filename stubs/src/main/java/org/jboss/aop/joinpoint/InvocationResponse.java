/* Stand-in for JBoss AS 5.1 (jboss-aop): written from the calls of the bravevex project. */
package org.jboss.aop.joinpoint;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The outcome of an invocation: its return value, or the exception it ended with, plus
 * attachments (such as the "NEW_ID" of a stateful session).
 */
public class InvocationResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Object response;
	private Throwable exception;
	private final HashMap<Object, Object> attachments = new HashMap<Object, Object>();

	public InvocationResponse(Object response) {
		this.response = response;
	}

	public Object getResponse() {
		return response;
	}

	/** The exception the call ended with, or null when it returned. */
	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	public void addAttachment(Object key, Object value) {
		attachments.put(key, value);
	}

	public Object getAttachment(Object key) {
		return attachments.get(key);
	}
}
