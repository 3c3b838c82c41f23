/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3.cache;

import javax.ejb.NoSuchEJBException;

import org.jboss.ejb3.stateful.StatefulBeanContext;
import org.jboss.ejb3.stateful.StatefulContainer;

/**
 * The sessions of a stateful container, by session id.
 */
public interface StatefulCache {
	/** Binds the cache to its container; called once, before start. */
	void initialize(StatefulContainer container);

	void start();

	/** Drops all sessions. */
	void stop();

	boolean isStarted();

	/**
	 * A new session: a new bean context with a new id, injected and initialised (PostConstruct,
	 * then the Init method matching initTypes; null types and values for none).
	 */
	StatefulBeanContext create(Class<?>[] initTypes, Object[] initValues);

	/** The session, or NoSuchEJBException when there is none with this id. */
	StatefulBeanContext get(Object key) throws NoSuchEJBException;

	/** Ends the session (PreDestroy); NoSuchEJBException when there is none with this id. */
	void remove(Object key);
}
