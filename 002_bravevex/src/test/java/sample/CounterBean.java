/*
 * A stateful counter bean whose AcomponentInfo names a life-cycle and an attribute controller,
 * each by name, interface and implementation class.
 */
package sample;

import javax.ejb.Remote;
import javax.ejb.Stateful;

import org.bravevex.acomponent.annotation.AcomponentInfo;

@Stateful
@Remote(Counter.class)
@AcomponentInfo(context = {
		"LifeCycleController,org.bravevex.acomponent.api.controller.LifeCycleController,org.bravevex.acomponent.controllerImpl.LifeCycleControllerImpl",
		"AttributeController,org.bravevex.acomponent.api.controller.AttributeController,org.bravevex.acomponent.controllerImpl.AttributeControllerImpl" })
public class CounterBean implements Counter {
	int count;
	Step first = new Step(), second = new Step(), none;

	public int increment() {
		// Pre-increment, so the first call on a fresh bean returns 1, the next 2.
		return ++count;
	}
}
