package sample;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import org.bravevex.acomponent.annotation.AEJB;

/** A dependant with no @Transaction, so no transaction manager. */
@Stateless
@Remote(Greeter.class)
public class PlainGreeterBean implements Greeter {
	@AEJB(mappedName = "CounterBean/remote")
	Counter counter;

	public String greet(String name) {
		return "Hi " + name + " " + counter.increment();
	}
}
