/*
 * Builds acomponents from a controller configuration XML. CfgParser reads the file into metadata
 * keyed by component name, AcomponentFactoryImpl instantiates the content class and its
 * controllers, and AttributeControllerImpl reads fields of the content by name and can step into a
 * field or array element, making it the new content. The XML holds one named component, with two
 * loadable controllers and one whose class cannot be found, and one unnamed component.
 */
package org.bravevex.acomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.bravevex.acomponent.api.Acomponent;
import org.bravevex.acomponent.api.controller.AttributeController;
import org.bravevex.acomponent.api.controller.LifeCycleController;
import org.bravevex.acomponent.controllerImpl.AttributeControllerImpl;
import org.bravevex.acomponent.controllerImpl.BasicController;
import org.bravevex.acomponent.factory.AcomponentFactoryImpl;
import org.bravevex.acomponent.metadata.AcomponentMetaData;
import org.bravevex.acomponent.parser.CfgParser;
import org.bravevex.acomponent.parser.test;
import org.junit.Test;

public class ComponentAssemblyTest {

	static final String XML = "<root>\n"
			+ " <component name=\"HelloWorld\">\n"
			+ "  <controller name=\"LifeCycleController\"><interface>org.bravevex.acomponent.api.controller.LifeCycleController</interface>"
			+ "<class>org.bravevex.acomponent.controllerImpl.LifeCycleControllerImpl</class></controller>\n"
			+ "  <controller name=\"AttributeController\"><interface>org.bravevex.acomponent.api.controller.AttributeController</interface>"
			+ "<class>org.bravevex.acomponent.controllerImpl.AttributeControllerImpl</class></controller>\n"
			+ "  <controller name=\"Missing\"><interface>x.Y</interface><class>no.such.Controller</class></controller>\n"
			+ " </component>\n"
			+ " <component><controller name=\"X\"><interface>a</interface><class>b</class></controller></component>\n"
			+ "</root>\n";

	/**
	 * count starts at 3 so the factory-made instance can be recognised; parts and next give
	 * changeContent an array slot and a field to step into.
	 */
	public static class Counter {
		int count = 3;
		Counter[] parts;
		Counter next;
	}

	static File write(String name, String text) throws IOException {
		File f = new File(name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	@Test
	public void parserTestMainRunsOnItsFile() throws Exception {
		// The XML is placed at this path before test.main runs and is removed afterwards, whatever
		// the outcome.
		File f = write("D:\\test.xml", XML);
		try {
			test.main(new String[0]);
		} finally {
			f.delete();
		}
	}

	@Test
	public void factoryBuildsComponentWithInitialisedControllers() throws Exception {
		File f = write("components.xml", XML);
		Map<String, AcomponentMetaData> metadatas = new CfgParser(f.getPath()).Parse();
		f.delete();
		// the component without a name attribute is skipped
		assertEquals(1, metadatas.size());
		AcomponentMetaData data = metadatas.get("HelloWorld");
		assertEquals("org.bravevex.acomponent.controllerImpl.AttributeControllerImpl",
				data.getMetaDataItem("AttributeController").getContent()[1]);

		// No constructor arguments, so Counter's default constructor runs and count stays 3.
		Acomponent comp = new AcomponentFactoryImpl().newInstance(data, Counter.class, new Object[0]);
		assertTrue(comp.getContent() instanceof Counter);
		assertTrue(comp.getController("LifeCycleController") instanceof LifeCycleController);
		// a controller class that fails to load is left out
		assertNull(comp.getController("Missing"));
		AttributeControllerImpl attr = (AttributeControllerImpl) comp.getController("AttributeController");
		// Each controller keeps a back-reference to the component that owns it.
		assertSame(comp, ((BasicController) attr).getOwner());
		assertEquals(3, attr.getVariable("count"));
	}

	@Test
	public void attributeControllerMovesThroughTheContent() throws Exception {
		Counter c = new Counter();
		c.next = new Counter();
		c.next.count = 7;
		AttributeController attr = new AttributeControllerImpl();
		attr.setContent(c);
		// The content becomes the value of field next, so count is now read from c.next: 7.
		attr.changeContent("next");
		assertEquals(7, attr.getVariable("count"));
		// setContent goes back to the outer object; index 1 of parts selects c.next, and the null
		// at index 0 is never touched.
		attr.setContent(c);
		c.parts = new Counter[] { null, c.next };
		attr.changeContent("parts", 1);
		assertEquals(7, attr.getVariable("count"));
	}
}
