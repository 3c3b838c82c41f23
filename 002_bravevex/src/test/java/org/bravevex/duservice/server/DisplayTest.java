/*
 * Starts a Receiver on a local socket locator, points both display properties at it, and checks
 * that Display.feedback and Display.rebinded each deliver one message, in call order.
 */
package org.bravevex.duservice.server;

import static org.junit.Assert.assertEquals;

import org.jboss.remoting.transport.Connector;
import org.junit.Test;

import display.Receiver;

public class DisplayTest {

	@Test
	public void feedbackAndRebindedReachTheDisplay() throws Exception {
		String locator = "socket://127.0.0.1:9131";
		System.setProperty("bravevex.display.feedback", locator);
		System.setProperty("bravevex.display.rebind", locator);
		Receiver receiver = new Receiver();
		Connector connector = Receiver.start(locator, receiver);
		try {
			Display.feedback();
			Display.rebinded();
		} finally {
			connector.stop();
		}
		// Both calls finish before connector.stop, and these checks rely on their messages being
		// recorded by then; the first field of each message tells the two apart.
		assertEquals(2, receiver.received.size());
		assertEquals("HydrographicS_LongMen", receiver.received.get(0)[0]);
		assertEquals("WeatherZGQX", receiver.received.get(1)[0]);
	}
}
