/* Stand-in for JBoss AS 5.1 (jboss-ejb3-transactions): written from the calls of the bravevex project. */
package org.jboss.ejb3.tx.container;

/**
 * A stateful bean context as the transaction layer sees it: the bean instance it holds.
 */
public interface StatefulBeanContext<T> {
	T getInstance();
}
