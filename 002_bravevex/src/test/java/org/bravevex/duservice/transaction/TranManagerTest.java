package org.bravevex.duservice.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class TranManagerTest {

	/** s0 -Pay-> s1 (port PayBean in use) -Ship-> s0 */
	static TranManagerImpl manager() {
		State[] states = { new State(new Vector<String>(Arrays.asList(""))),
				new State(new Vector<String>(Arrays.asList("PayBean"))) };
		Hashtable[] next = { new Hashtable(), new Hashtable() };
		next[0].put("Pay", "s1");
		next[1].put("Ship", "s0");
		return new TranManagerImpl("Order", null, new String[] { "PayBean", "ShipBean", "PayBean" }, states, next);
	}

	@Test
	public void transactionFollowsEvents() {
		TranManagerImpl tm = manager();
		assertEquals(Arrays.asList("PayBean", "ShipBean"), tm.getAllInvolvedPorts());
		tm.createTran("bean1");
		assertFalse(tm.isStarted());
		assertFalse(tm.isInTransaction("bean1"));

		tm.trigger("bean1", "Pay");
		assertTrue(tm.isStarted());
		assertTrue(tm.isActive());
		assertTrue(tm.isInTransaction("bean1"));
		assertEquals(Arrays.asList("PayBean"), tm.getTranquilityPortNames());

		// an unknown event leaves the state, an unknown object is ignored
		tm.trigger("bean1", "Nothing");
		tm.trigger("bean2", "Ship");
		assertTrue(tm.isInTransaction("bean1"));

		tm.trigger("bean1", "Ship");
		assertFalse(tm.isInTransaction("bean1"));
		assertFalse(tm.isActive());
		// back at the start state: no run under way
		assertFalse(tm.isStarted());
	}
}
