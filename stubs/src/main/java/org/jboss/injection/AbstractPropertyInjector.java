/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.injection;

import org.jboss.injection.lang.reflect.BeanProperty;

/**
 * Base of injectors that set one property (a field) of the bean.
 */
public abstract class AbstractPropertyInjector implements Injector {
	protected BeanProperty property;

	protected AbstractPropertyInjector(BeanProperty property) {
		this.property = property;
	}
}
