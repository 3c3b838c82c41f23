/*
 * Builds a component from its parsed metadata, a content class to instantiate, and extra objects
 * that controllers can read during init.
 */
package org.bravevex.acomponent.api.factory;

import org.bravevex.acomponent.api.Acomponent;
import org.bravevex.acomponent.metadata.AcomponentMetaData;

/*
 * Factory to create a Acomponent
 */
public interface AcomponentFactory {
	
	public Acomponent newInstance(AcomponentMetaData compdescription,  Class contentclass, Object[] externalinfo);

}
