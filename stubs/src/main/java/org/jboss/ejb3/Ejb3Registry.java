/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The started containers of the server, by GUID, in the order they were registered.
 */
public class Ejb3Registry {
	private static final Map<String, Container> containers = new LinkedHashMap<String, Container>();

	/** Throws IllegalStateException when another container is registered under the same GUID. */
	public static synchronized void register(Container container) {
		Container old = containers.get(container.getGUID());
		if (old != null && old != container)
			throw new IllegalStateException("A container is already registered as " + container.getGUID());
		containers.put(container.getGUID(), container);
	}

	public static synchronized void unregister(Container container) {
		if (containers.get(container.getGUID()) == container)
			containers.remove(container.getGUID());
	}

	/** Throws IllegalStateException when no container is registered under guid (or guid is null). */
	public static synchronized Container getContainer(String guid) {
		Container container = guid == null ? null : containers.get(guid);
		if (container == null)
			throw new IllegalStateException("No container registered as " + guid);
		return container;
	}

	/** A copy of the registered containers. */
	public static synchronized Collection<Container> getContainers() {
		return new ArrayList<Container>(containers.values());
	}
}
