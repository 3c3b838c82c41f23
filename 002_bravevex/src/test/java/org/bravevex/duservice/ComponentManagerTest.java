package org.bravevex.duservice;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.management.ObjectName;

import org.bravevex.accontainer.ACContainer;
import org.bravevex.duservice.server.DUServer;
import org.bravevex.duservice.transaction.State;
import org.bravevex.duservice.transaction.TranManagerImpl;
import org.junit.Test;

public class ComponentManagerTest {

	/** A container of the bean name whose demands are the given ports. */
	static Object container(final String name, final String... demands) {
		return Proxy.newProxyInstance(ComponentManagerTest.class.getClassLoader(), new Class<?>[] { ACContainer.class }, (proxy, method, args) -> method
				.getName().equals("getObjectName") ? new ObjectName("jboss.j2ee:jar=j,name=" + name + ",service=EJB3")
						: new HashSet<String>(Arrays.asList(demands)));
	}

	@Test
	public void neighboursAreTheDemandingBeansWhoseTransactionUsesThePort() throws Exception {
		// only ShopBean has a transaction manager, on the CounterBean port
		DUServer du = (DUServer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DUServer.class },
				(proxy, method, args) -> "ShopBean".equals(args[0])
						? new TranManagerImpl("ShopBean", null, new String[] { "", "CounterBean" }, new State[0], new Hashtable[0]) : null);
		Vector<Object> supplies = new Vector<Object>(Arrays.asList("CounterBean"));
		ComponentManager cm = new ComponentManager();

		// a demanding bean without a transaction, met first, does not end the search
		cm.containers = Arrays.asList(container("PlainBean", "CounterBean"), container("ShopBean", "CounterBean"));
		List<Object[]> neighbours = cm.computeNeighbours(du, "CounterBean", supplies, null);
		assertEquals(1, neighbours.size());
		assertEquals(new ObjectName("jboss.j2ee:jar=j,name=ShopBean,service=EJB3"), neighbours.get(0)[0]);

		// a remote host's demand counts when it names this host's address, not one that begins with it
		cm.containers = Arrays.asList(container("ShopBean", "jndi:jnp://127.0.0.12:1099/CounterBean/remote",
				"jndi:jnp://127.0.0.1:1099/CounterBean/remote"));
		assertEquals(1, cm.computeNeighbours(du, "CounterBean", supplies, "127.0.0.1").size());
	}
}
