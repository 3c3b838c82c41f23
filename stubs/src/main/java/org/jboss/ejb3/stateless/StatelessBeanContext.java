/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3.stateless;

import org.jboss.ejb3.BeanContext;

/**
 * A pooled instance of a stateless bean.
 */
public class StatelessBeanContext extends BeanContext<StatelessContainer> {
	protected StatelessBeanContext(StatelessContainer container, Object bean) {
		super(container, bean);
	}
}
