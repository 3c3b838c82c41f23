/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.injection;

import org.jboss.ejb3.BeanContext;

/**
 * Injects one dependency into the bean instance of a bean context. A container runs all its
 * injectors on every new bean context (EJBContainer.injectBeanContext).
 */
public interface Injector {
	void inject(BeanContext ctx);
}
