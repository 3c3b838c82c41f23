/*
 * A component that is set up from an InitContext, exposes controllers by name and holds one
 * content object.
 */
package org.bravevex.acomponent.api;

import org.bravevex.acomponent.context.InitContext;

/*
 * 可编程实体
 */
public interface Acomponent {

	public void init(InitContext context);

	public AcController getController(String name);

	public void setContent(Object Content);

	public Object getContent();
}
