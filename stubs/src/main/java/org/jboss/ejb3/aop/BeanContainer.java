/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3.aop;

import org.jboss.ejb3.EJBContainer;

/**
 * The bean-side view of an EJB container, reached from the container's advisor
 * (ManagedObjectAdvisor.getContainer()).
 */
public class BeanContainer {
	private final EJBContainer container;

	public BeanContainer(EJBContainer container) {
		this.container = container;
	}

	public EJBContainer getEJBContainer() {
		return container;
	}
}
