/*
 * Manual run that parses a fixed XML file, builds the HelloWorld component with simpletest as
 * content, and fetches its lifecycle controller.
 */
package org.bravevex.acomponent.parser;

import java.util.Map;

import org.bravevex.acomponent.api.Acomponent;
import org.bravevex.acomponent.api.controller.LifeCycleController;
import org.bravevex.acomponent.factory.AcomponentFactoryImpl;
import org.bravevex.acomponent.metadata.AcomponentMetaData;

public class test {

	public static void main(String[] args) {
		CfgParser parser=new CfgParser("D:\\test.xml");
		Map<String,AcomponentMetaData> metadatas=parser.doParseXml();
		AcomponentMetaData data=metadatas.get("HelloWorld");
		
		data.getMetaDataItem("LifeCycleController");
		
		new simpletest();
		AcomponentFactoryImpl factory=new AcomponentFactoryImpl();
		// An empty array holds no StatefulACContainer, so LifeCycleControllerImpl.init only prints
		// a stack trace if that controller is configured.
		Object[] ext=new Object[0];
		Acomponent acomp=factory.newInstance(data, simpletest.class, ext);
		
		LifeCycleController controller=(LifeCycleController) acomp.getController("LifeCycleController");
      
	}

}
