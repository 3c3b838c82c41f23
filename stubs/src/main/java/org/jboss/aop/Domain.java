/* Stand-in for JBoss AS 5.1 (jboss-aop): written from the calls of the bravevex project. */
package org.jboss.aop;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jboss.aop.advice.Interceptor;

/**
 * A named interceptor stack. The containers of a bean run every call through the interceptors of
 * their domain, in the order they were added; interceptors added later apply to later calls.
 * Named domains are shared: getDomain returns the same Domain for the same name, so a host fills a
 * domain (for instance "Stateful Bean") once and every container built on it uses the stack.
 */
public class Domain {
	private static final Map<String, Domain> domains = new HashMap<String, Domain>();

	private final List<Interceptor> interceptors = new CopyOnWriteArrayList<Interceptor>();

	/** The shared domain of this name, created empty on first use. */
	public static synchronized Domain getDomain(String name) {
		Domain domain = domains.get(name);
		if (domain == null) {
			domain = new Domain();
			domains.put(name, domain);
		}
		return domain;
	}

	/** Appends an interceptor to the end of the stack. */
	public void addInterceptor(Interceptor interceptor) {
		interceptors.add(interceptor);
	}

	/** The stack, in order (a read-only view). */
	public List<Interceptor> getInterceptors() {
		return Collections.unmodifiableList(interceptors);
	}
}
