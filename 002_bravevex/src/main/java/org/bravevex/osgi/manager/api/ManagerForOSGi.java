/*
 * Contract for a registry keyed by arbitrary ids: it holds components, looks up their named
 * controllers and calls controller methods by name.
 */
package org.bravevex.osgi.manager.api;

import java.util.Collection;

import org.bravevex.acomponent.api.AcController;
import org.bravevex.acomponent.api.Acomponent;

public interface ManagerForOSGi {
	public void register(Object id, Acomponent acomponent);
	
	public AcController getController(Object id, String controllername);

	public Collection AcControllers();
	
	public Object invoke(AcController controller, String methodname, Object[] args);
	
}
