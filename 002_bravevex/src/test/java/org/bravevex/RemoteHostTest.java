package org.bravevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;

import javax.management.ObjectName;

import org.bravevex.accontainer.ACContainer;
import org.bravevex.duservice.DUServiceUtil;
import org.bravevex.duservice.ComponentManager;
import org.jboss.Main;
import org.jboss.ejb3.Ejb3Registry;
import org.junit.BeforeClass;
import org.junit.Test;

import sample.Host;

public class RemoteHostTest {
	/**
	 * Prefix of a command invoking an operation on the manager MBean; the operation name and its
	 * arguments are appended.
	 */
	static final String MANAGER = "invoke org.bravevex.acmanager:service=ACManager ";

	static Main host;

	@BeforeClass
	public static void start() throws Exception {
		host = Host.get();
	}

	/** A second stand-in host in its own VM on 127.0.0.2, which is also its own address there. */
	static Process secondHost(File beans) throws Exception {
		File hosts = new File("hosts2");
		// The child VM resolves names from this file through jdk.net.hosts.file, so its own host
		// name maps to 127.0.0.2.
		Files.write(hosts.toPath(), ("127.0.0.2 " + InetAddress.getLocalHost().getHostName() + "\n").getBytes("UTF-8"));
		File log = new File("host2.log");
		// Same JDK and classpath as this VM; stderr is merged into host2.log so a single file can
		// be polled.
		Process second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--add-opens",
				"java.base/java.io=ALL-UNNAMED", "-Djdk.net.hosts.file=" + hosts.getAbsolutePath(), "-cp",
				System.getProperty("java.class.path"), Main.class.getName(), "-b", "127.0.0.2", beans.getPath())
				.redirectErrorStream(true).redirectOutput(log).start();
		// Polls the log up to 300 times at 100 ms, about 30 s, for "deployed "; on timeout the
		// process is returned anyway and the later assertions fail instead.
		for (int i = 0; i < 300 && !new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("deployed "); i++)
			Thread.sleep(100);
		return second;
	}

	@Test
	public void deactivationAsksTheRemoteHostsToo() throws Exception {
		// on the second host ShopBean demands CounterBean of this host in its transaction
		String here = InetAddress.getLocalHost().getHostAddress();
		// ShopBean reuses GreeterBean's class under a descriptor name; its bpel reaches this
		// host's CounterBean by a jnp URL outside the transaction and names CounterBean twice
		// inside it, through the count and recount steps.
		File shop = Host.beans("remote2", new String[] { "Counter", "Greeter", "GreeterBean" }, "ejb-jar.xml",
				"<ejb-jar><enterprise-beans><session><ejb-name>ShopBean</ejb-name><ejb-class>sample.GreeterBean</ejb-class>"
						+ "<session-type>Stateless</session-type></session></enterprise-beans></ejb-jar>",
				"bpel.xml", "<process name=\"ShopBean\"><sequence><invoke partnerLink=\"jndi:jnp://" + here
						+ ":1099/CounterBean/remote\" name=\"remote\"/><transaction name=\"ShopBean\">"
						+ "<invoke partnerLink=\"CounterBean\" name=\"count\"/><invoke partnerLink=\"CounterBean\" name=\"recount\"/>"
						+ "</transaction></sequence></process>");
		Process second = secondHost(shop);
		File local = Host.beans("remote1", new String[] { "Counter", "CounterBean", "Greeter", "WatchedBean" });
		host.command("deploy " + local);
		try {
			// A "null" reply is what the command prints here; the address must then appear in the
			// DU service's getRemoteIP.
			assertEquals("null", host.command(MANAGER + "addRemoteIP 127.0.0.2"));
			assertTrue(host.command("invoke org.bravevex.duservice:service=DUService getRemoteIP").contains("127.0.0.2"));
			ACContainer counter = (ACContainer) Ejb3Registry.getContainer("jboss.j2ee:jar=remote1,name=CounterBean,service=EJB3");
			// Each neighbour row is {container ObjectName, port, host address}; the first row must
			// be ShopBean on the second host, for CounterBean.
			List<Object[]> remote = new ComponentManager().computeRemoteNeighbours(counter);
			assertEquals(new ObjectName("jboss.j2ee:jar=remote2,name=ShopBean,service=EJB3"), remote.get(0)[0]);
			assertEquals("CounterBean", remote.get(0)[1]);
			assertEquals("127.0.0.2", remote.get(0)[2]);
			// InjectInterceptor asks this host's and the second host's DU server, then the call goes on
			assertEquals("watched Ann", host.command("call WatchedBean/remote greet Ann"));

			// a host that does not answer: the call fails, deactivation goes on without it
			host.command(MANAGER + "addRemoteIP 127.0.0.3");
			assertTrue(host.command("call WatchedBean/remote greet Bob").startsWith("failed"));
			// but it waits while ShopBean's transaction on the second host uses CounterBean
			final OutputStream console = second.getOutputStream();
			// A line written to the child's stdin runs as a console command: createTran starts the
			// object "visitor" in ShopBean's manager.
			console.write("call Tran/ShopBean createTran visitor\n".getBytes("UTF-8"));
			// each typed call runs on its own thread: trigger until the transaction is under way
			for (int i = 0; i < 100 && DUServiceUtil.getRemoteDuservice("127.0.0.2").getTranquilityPorts("ShopBean").isEmpty(); i++) {
				Thread.sleep(100);
				console.write("call Tran/ShopBean trigger visitor Event_count\n".getBytes("UTF-8"));
				console.flush();
			}
			// Sends Event_recount after 1 s, taking ShopBean's transaction one step further;
			// deactivation is expected to be held at least that long.
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1000);
						console.write("call Tran/ShopBean trigger visitor Event_recount\n".getBytes("UTF-8"));
						console.flush();
					} catch (Exception e) {
					}
				}
			}.start();
			long start = System.currentTimeMillis();
			assertEquals("true", host.command(MANAGER + "deactivateEJBForReplace CounterBean"));
			// At least 1000 ms elapsed shows deactivateEJBForReplace waited for the delayed
			// trigger on the second host.
			assertTrue(System.currentTimeMillis() - start >= 1000);
		} finally {
			host.command("undeploy " + local);
			// Quit goes through the same stdin, which is then closed; waitFor keeps the test from
			// ending while the second VM still runs.
			OutputStream in = second.getOutputStream();
			in.write("quit\n".getBytes("UTF-8"));
			in.close();
			second.waitFor();
		}
	}
}
