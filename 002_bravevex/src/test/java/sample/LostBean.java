package sample;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import org.bravevex.acomponent.annotation.AEJB;

/** An @AEJB without mappedName: its deployment is refused. */
@Stateless
@Remote(Greeter.class)
public class LostBean implements Greeter {
	@AEJB
	Counter counter;

	public String greet(String name) {
		return name;
	}
}
