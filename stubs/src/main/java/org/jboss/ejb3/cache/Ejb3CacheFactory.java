/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3.cache;

/**
 * Makes the session cache of a stateful container.
 */
public interface Ejb3CacheFactory {
	StatefulCache createCache();
}
