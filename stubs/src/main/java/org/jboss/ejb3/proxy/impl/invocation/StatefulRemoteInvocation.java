/* Stand-in for JBoss AS 5.1 (jboss-ejb3-proxy-impl): written from the calls of the bravevex project. */
package org.jboss.ejb3.proxy.impl.invocation;

import org.jboss.aop.joinpoint.Invocation;

/**
 * A call of a stateful bean as a client sends it: the hash of the method (see
 * org.jboss.aop.util.MethodHashing), the arguments, and metadata: "SessionInvocation" /
 * "InvokedMethod" (SerializableMethod), "SFSBInvocation" / "SessionID" (null for a new session)
 * and "IS_LOCAL" / "GUID" (the container). The container takes it in
 * StatefulContainer.dynamicInvoke, which runs the call as a StatefulContainerInvocation.
 */
public class StatefulRemoteInvocation extends Invocation {
	private final long methodHash;

	public StatefulRemoteInvocation(long methodHash, Object[] arguments) {
		this.methodHash = methodHash;
		this.arguments = arguments;
	}

	public long getMethodHash() {
		return methodHash;
	}

	/** A remote invocation has no target of its own: the container dispatches it. */
	@Override
	protected Object invokeTarget() {
		throw new IllegalStateException("A " + getClass().getSimpleName()
				+ " is run through StatefulContainer.dynamicInvoke");
	}
}
