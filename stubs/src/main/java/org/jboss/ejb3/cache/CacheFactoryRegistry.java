/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Stateful cache factories by name (for instance "ACCache").
 */
public class CacheFactoryRegistry {
	private final Map<String, Ejb3CacheFactory> factories = new HashMap<String, Ejb3CacheFactory>();

	public synchronized void register(String name, Ejb3CacheFactory factory) {
		factories.put(name, factory);
	}

	/** Throws IllegalStateException when no factory is registered under name. */
	public synchronized Ejb3CacheFactory getCacheFactory(String name) {
		Ejb3CacheFactory factory = factories.get(name);
		if (factory == null)
			throw new IllegalStateException("No cache factory registered as " + name);
		return factory;
	}
}
