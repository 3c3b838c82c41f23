/*
 * Keeps components in a HashMap keyed by caller-supplied ids. register fills the map, and
 * getController looks up a component and asks it for a named controller. invoke calls a
 * controller's public method reflectively, matching by name.
 */
package org.bravevex.osgi.manager.impl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bravevex.acomponent.api.AcController;
import org.bravevex.acomponent.api.Acomponent;
import org.bravevex.osgi.manager.api.ManagerForOSGi;

public class ManagerForOSGiImpl implements ManagerForOSGi {
	private Map <Object,Acomponent> acomponentset=new HashMap<Object,Acomponent>(); // 全局注册点，所有的acomponent都在这里注册;

	public Map<Object, Acomponent> getAcomponentset() {
		return acomponentset;
	}

	public void setAcomponentset(Map<Object, Acomponent> acomponentset) {
		// The given map itself replaces the registry, so later registrations write into the
		// caller's map.
		this.acomponentset = acomponentset;
	}
	
	public AcController getController(Object id,String controllername){
		// The id must already be registered, and the lookup relies on the id's equals and
		// hashCode.
		Acomponent temp=acomponentset.get(id);
		return temp.getController(controllername);
	}
	
	public  Object invoke(AcController controller, String methodname, Object[] args) {  
		Method[] ms=controller.getClass().getMethods();
        for(Method m : ms) 
        {
        	// Matches by name only: the first public method that accepts args runs; failed
        	// attempts are printed and the next same-named method is tried. Its return value is
        	// returned.
        	if(methodname.equals(m.getName()))
        	{
                try {
					return m.invoke(controller, args);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
                
            }
        } 
        return null;
    }

	@Override
	public void register(Object id, Acomponent acomponent) {
		// Registering an existing id replaces its earlier component.
		acomponentset.put(id, acomponent);		
	}

	@Override
	public Collection AcControllers() {
		// Returns the map's live view of the registered components, not of controllers.
		return acomponentset.values();
	}

}
