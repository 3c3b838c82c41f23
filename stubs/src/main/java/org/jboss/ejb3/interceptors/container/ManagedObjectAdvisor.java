/* Stand-in for JBoss AS 5.1 (jboss-ejb3-interceptors): written from the calls of the bravevex project. */
package org.jboss.ejb3.interceptors.container;

import java.util.Collection;

import org.jboss.aop.Advisor;
import org.jboss.aop.Domain;
import org.jboss.ejb3.aop.BeanContainer;

/**
 * The advisor of an EJB container: the methods of the bean class and its business interfaces,
 * the container's domain, and the way back to the container.
 */
public class ManagedObjectAdvisor extends Advisor {
	private final BeanContainer container;

	public ManagedObjectAdvisor(Domain domain, Class<?> beanClass,
			Collection<Class<?>> interfaces, BeanContainer container) {
		super(domain, beanClass, interfaces);
		this.container = container;
	}

	public BeanContainer getContainer() {
		return container;
	}
}
