/*
 * Tests that a component, initialised from an InitContext holding a content object and an
 * attribute controller, can be registered with the OSGi manager under a name, and that the manager
 * then returns the component's own controller, calls controller methods by name with an argument
 * array, and lists the component among its registered ones.
 */
package org.bravevex.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.bravevex.acomponent.Impl.AcomponentImpl;
import org.bravevex.acomponent.api.AcController;
import org.bravevex.acomponent.context.InitContext;
import org.bravevex.acomponent.controllerImpl.AttributeControllerImpl;
import org.bravevex.osgi.manager.impl.ManagerForOSGiImpl;
import org.junit.Test;

public class ManagerForOSGiTest {

	public static class Content {
		String greeting = "hello";
	}

	@Test
	public void registersComponentsAndInvokesControllersByName() {
		InitContext ctx = new InitContext();
		Content content = new Content();
		ctx.addContent(content);
		ctx.addInterface("AttributeController", new AttributeControllerImpl());
		AcomponentImpl comp = new AcomponentImpl();
		ctx.addInterface("Acomponent", comp);
		// The component itself is added as the "Acomponent" interface before init, so the context
		// it initialises from already holds it.
		comp.init(ctx);

		ManagerForOSGiImpl manager = new ManagerForOSGiImpl();
		manager.register("c1", comp);
		AcController controller = manager.getController("c1", "AttributeController");
		assertSame(comp.getController("AttributeController"), controller);
		manager.invoke(controller, "setVariable", new Object[] { "greeting", "bye" });
		// Content.greeting starts as "hello", so reading "bye" back shows the earlier setVariable
		// call took effect.
		assertEquals("bye", manager.invoke(controller, "getVariable", new Object[] { "greeting" }));
		assertTrue(manager.AcControllers().contains(comp));
	}
}
