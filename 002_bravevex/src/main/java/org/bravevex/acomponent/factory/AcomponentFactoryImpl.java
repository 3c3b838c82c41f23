/*
 * Assembles a component. Controllers come from the metadata through InitContextCreator; then the
 * content, the external info and the new component itself are added to the context before init
 * wires them together. Returns null if the content class cannot be instantiated.
 */
package org.bravevex.acomponent.factory;

import org.bravevex.acomponent.Impl.AcomponentImpl;
import org.bravevex.acomponent.api.Acomponent;
import org.bravevex.acomponent.api.factory.AcomponentFactory;
import org.bravevex.acomponent.context.InitContext;
import org.bravevex.acomponent.generator.InitContextCreator;
import org.bravevex.acomponent.metadata.AcomponentMetaData;

public class AcomponentFactoryImpl implements AcomponentFactory {

	public Acomponent newInstance(AcomponentMetaData compdescription , Class contentclass, Object[] externalinfo) {
		InitContextCreator contextcreator=new InitContextCreator();
		InitContext context=contextcreator.createContext(compdescription);

		try 
		{
			Object content=contentclass.newInstance();
			context.addContent(content);
			context.setExternaldescription(externalinfo);
			AcomponentImpl comp=new AcomponentImpl();
			// Must be in the context before init, so BasicController can read its owner.
			context.addInterface("Acomponent", comp);
			comp.init(context);
			
		    return comp;
			}catch (InstantiationException e) 
			{
	            e.printStackTrace();
			}catch (IllegalAccessException e) 
			{
	        	   e.printStackTrace();
	           }
		return null;
		}
}
