/*
 * Base for controllers that takes the owning component from the "Acomponent" entry; subclasses
 * overriding init call super.init to keep it.
 */
package org.bravevex.acomponent.controllerImpl;

import org.bravevex.acomponent.api.AcController;
import org.bravevex.acomponent.api.Acomponent;
import org.bravevex.acomponent.context.InitContext;

public abstract class BasicController implements AcController{

	private Acomponent owner;
	
	public void init(InitContext initcontext)
	{
		owner=(Acomponent) initcontext.getInterface("Acomponent");
	}

	public Acomponent getOwner()
	{
		return owner;
	}
}
