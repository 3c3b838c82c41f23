package sample;

import javax.ejb.Remote;
import javax.ejb.Stateful;

/** Another Counter, to rebind CounterBean's dependants to. */
@Stateful
@Remote(Counter.class)
public class TallyBean implements Counter {
	int count = 100;

	public int increment() {
		return ++count;
	}
}
