/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3.cache;

/**
 * Something a cache keeps under an id.
 */
public interface Identifiable {
	Object getId();
}
