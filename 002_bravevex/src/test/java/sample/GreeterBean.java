/*
 * A stateless greeter, also published as a web service, whose greet joins "Hello ", the name and
 * the counter's next value.
 */
package sample;

import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.jws.WebService;

import org.bravevex.acomponent.annotation.AEJB;
import org.bravevex.acomponent.annotation.Transaction;

@Stateless
@Remote(Greeter.class)
@WebService
public class GreeterBean implements Greeter {
	@AEJB(mappedName = "CounterBean/remote")
	Counter counter;

	@Transaction(name = "GreeterBean", state = { "", "CounterBean" }, next = { "s0-Start-s1", "s1-End-s0" })
	public String greet(String name) {
		// If the counter's increment returns 1, greet("Ann") gives "Hello Ann 1".
		return "Hello " + name + " " + counter.increment();
	}
}
