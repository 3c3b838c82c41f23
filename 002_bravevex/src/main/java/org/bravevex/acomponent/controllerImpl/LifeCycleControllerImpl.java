/*
 * Lifecycle controller that finds its StatefulACContainer among the external objects given to the
 * factory, and forwards activate, deactivate and stop calls to it.
 */
package org.bravevex.acomponent.controllerImpl;

import org.bravevex.accontainer.stateful.StatefulACContainer;
import org.bravevex.acomponent.api.controller.LifeCycleController;
import org.bravevex.acomponent.context.InitContext;

public class LifeCycleControllerImpl extends BasicController implements LifeCycleController {
    
	private StatefulACContainer container;

	@Override
	public void init(InitContext initcontext) {
		super.init(initcontext);
		Object[] ext=initcontext.getExternaldescription();
		boolean flag=false;
		// Takes the first StatefulACContainer in the array and stops looking. With none, as with
		// an empty array, it only prints a stack trace and container stays unset.
		for(int i=0;i<ext.length;i++)
		{
			if(ext[i] instanceof StatefulACContainer)
			{
				setContainer((StatefulACContainer) ext[i]);
				flag=true;
				break;
			}
		}
		if(flag==false)
		{
			try {
				throw new Exception("don't have container in the external descriptions");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public  void activeInvocation()
	{
		container.setState(true);
	}
	
	public  void inactiveInvocation()
	{
		container.setState(false);
	}
	
	public  void setContainer(StatefulACContainer container)
	{
		this.container=container;
	}

	public void stopContainer() {
		try {
			container.lockedStop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
