/*
 * Checks that a web-service call to a bean deactivated for replacement is held, not failed, and is
 * served once the same jar is undeployed and deployed again. The held call runs on its own thread,
 * which stores its reply and its context class loader in one-element arrays. That loader must be
 * the redeployed container's class loader, so the call ran against the new version.
 */
package org.bravevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.jboss.Main;
import org.jboss.ejb3.EJBContainer;
import org.jboss.ejb3.Ejb3Registry;
import org.junit.Test;

import sample.Host;

public class WebServiceTest {
	@Test
	public void webServiceCallsWaitWhileTheirContainerIsReplaced() throws Exception {
		final Main host = Host.get();
		File dir = Host.beans("ws", new String[] { "Counter", "CounterBean", "Greeter", "GreeterBean" });
		host.command("deploy " + dir);
		try {
			assertEquals("Hello Ann 1", host.command("ws GreeterBean greet Ann"));

			assertEquals("true", host.command("invoke org.bravevex.acmanager:service=ACManager deactivateEJBForReplace GreeterBean"));
			// One-element arrays let the anonymous thread hand values back; the captured locals
			// themselves must be final.
			final String[] result = new String[1];
			final ClassLoader[] loader = new ClassLoader[1];
			Thread caller = new Thread() {
				public void run() {
					result[0] = host.command("ws GreeterBean greet Bob");
					loader[0] = Thread.currentThread().getContextClassLoader();
				}
			};
			caller.start();
			Thread.sleep(1000);
			// After 1 s the call has still not returned.
			assertNull(result[0]);

			// the next version deploys under the same name: its web service deploys, the held call goes on
			host.command("undeploy " + dir);
			host.command("deploy " + dir);
			caller.join(5000);
			// Only the prefix is fixed; the message shows the full reply if the check fails.
			assertTrue(result[0], result[0].startsWith("Hello Bob "));
			assertSame(((EJBContainer) Ejb3Registry.getContainer("jboss.j2ee:jar=ws,name=GreeterBean,service=EJB3")).getClassloader(),
					loader[0]);
		} finally {
			host.command("undeploy " + dir);
		}
	}
}
