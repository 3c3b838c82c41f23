/*
 * Creates an InitContext holding one new instance per configured controller, keyed by the
 * controller name from the metadata.
 */
package org.bravevex.acomponent.generator;

import java.util.Collection;
import java.util.Map;

import org.bravevex.acomponent.context.InitContext;
import org.bravevex.acomponent.metadata.AcomponentMetaData;
import org.bravevex.acomponent.metadata.MetaDataItem;

/**
 * 是Acomponent的实现策略之一，即从配置文件读取信息获得可以实例化的controller
 *
 */
public class InitContextCreator {
	public InitContext createContext(AcomponentMetaData metadata)
	{
		InitContext context=new InitContext();
		
		Map<String,MetaDataItem> cfgmetadata =metadata.getCfgmetadata();
		Collection keys=cfgmetadata.keySet();
		Map<String, Object> controllers=context.getInterfaces();
		for(Object temp:keys)
		{
			MetaDataItem item=cfgmetadata.get(temp);
			// Index 1 of the item's content is the class to load, the second child text under the
			// controller in the XML; a class that fails to load or instantiate is printed and
			// skipped.
			String classspec=item.getContent()[1];
			try {
				Class itfclass = Class.forName(classspec);
				controllers.put((String)temp,itfclass.newInstance());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	    return context;	
	}

}
