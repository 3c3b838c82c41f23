package sample;

import javax.ejb.Remote;
import javax.ejb.Stateful;

import org.bravevex.acomponent.annotation.AcomponentInfo;

/** The next version of CounterBean: its count is now called total. */
@Stateful(name = "CounterBean")
@Remote(Counter.class)
@AcomponentInfo(context = {
		"AttributeController,org.bravevex.acomponent.api.controller.AttributeController,org.bravevex.acomponent.controllerImpl.AttributeControllerImpl" })
public class CounterBean2 implements Counter {
	int total;
	Step first, second, none;

	public int increment() {
		return ++total;
	}
}
