package org.bravevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.management.ObjectName;
import javax.naming.InitialContext;

import org.bravevex.accontainer.stateful.StatefulACContainer;
import org.bravevex.accontainer.stateful.StatefulACContext;
import org.bravevex.duservice.DUServiceUtil;
import org.bravevex.duservice.server.DUServer;
import org.bravevex.duservice.transaction.TranManager;
import org.jboss.Main;
import org.jboss.ejb3.Ejb3Registry;
import org.jboss.ejb3.session.SessionProxyHandler;
import org.junit.BeforeClass;
import org.junit.Test;

import sample.Counter;
import sample.Greeter;
import sample.Host;

public class DynamicUpdateTest {
	static final String MANAGER = "invoke org.bravevex.acmanager:service=ACManager ";

	static Main host;

	@BeforeClass
	public static void start() throws Exception {
		host = Host.get();
	}

	@Test
	public void rebindRelinksTheDependantsToTheCandidate() throws Exception {
		File dir = Host.beans("rebind", new String[] { "Counter", "CounterBean", "Greeter", "GreeterBean", "TallyBean" });
		host.command("deploy " + dir);
		try {
			Greeter greeter = (Greeter) new InitialContext().lookup("GreeterBean/remote");
			assertEquals("Hello Ann 1", greeter.greet("Ann"));
			assertEquals("null", host.command(MANAGER + "rebindEJB CounterBean/remote TallyBean/remote"));
			String enc = "env/sample.GreeterBean/counter";
			assertEquals(1, DUServiceUtil.getDuServer().getVersion(enc));
			assertArrayEquals(new Object[] { enc }, DUServiceUtil.getEncName("TallyBean/remote"));
			// outside a transaction the next call looks the dependency up again
			assertEquals("Hello Bob 101", greeter.greet("Bob"));
			// an unknown target only warns
			assertEquals("null", host.command(MANAGER + "rebindEJB NoBean/remote TallyBean/remote"));
		} finally {
			host.command("undeploy " + dir);
		}
	}

	@Test
	public void deactivatedStatefulBeansCarryOverToTheNextVersion() throws Exception {
		File bin = new File(System.getenv("JBOSS_HOME"), "bin");
		bin.mkdirs();
		Files.write(new File(bin, "CounterBean_types.xml").toPath(), ("<types>"
				+ "<SourceComponentClasses><class classname=\"sample.CounterBean\"/></SourceComponentClasses>"
				+ "<SimilarClasses/><IdenticalClasses><class first=\"sample.CounterBean\" second=\"sample.CounterBean2\" changetype=\"Direct\"/></IdenticalClasses>"
				+ "</types>").getBytes("UTF-8"));
		Files.write(new File(bin, "CounterBean_vars.xml").toPath(), ("<vars><Changed><Similars>"
				+ "<var sourceclass=\"sample.CounterBean\" sourcetype=\"int\" targetclass=\"sample.CounterBean2\" targettype=\"int\"><source>count</source><target>total</target></var>"
				+ "</Similars></Changed><Identicals/><Removed/><Added/></vars>").getBytes("UTF-8"));
		File v1 = Host.beans("update", new String[] { "Counter", "CounterBean", "Greeter", "GreeterBean" });
		File v2 = Host.beans("update2", new String[] { "Counter", "CounterBean2" });
		host.command("deploy " + v1);
		Object id;
		try {
			StatefulACContainer old = (StatefulACContainer) Ejb3Registry.getContainer("jboss.j2ee:jar=update,name=CounterBean,service=EJB3");
			Counter counter = (Counter) new InitialContext().lookup("CounterBean/remote");
			counter.increment();
			assertEquals(2, counter.increment());
			id = old.getAcomponents().keySet().iterator().next();

			// GreeterBean demands CounterBean in its transaction: it is CounterBean's neighbour
			DUServer du = DUServiceUtil.getDuServer();
			List<Object[]> neighbours = du.getNeighbours("CounterBean", new Vector<Object>(Arrays.asList("CounterBean")), null);
			assertEquals(new ObjectName("jboss.j2ee:jar=update,name=GreeterBean,service=EJB3"), neighbours.get(0)[0]);
			assertEquals("CounterBean", neighbours.get(0)[1]);

			// while GreeterBean's transaction uses the CounterBean port, deactivation waits for it to end
			final TranManager tran = du.getTran("GreeterBean");
			tran.createTran("visitor");
			tran.trigger("visitor", "Start");
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					tran.trigger("visitor", "End");
				}
			}.start();
			long start = System.currentTimeMillis();
			assertEquals("true", host.command(MANAGER + "deactivateEJBForReplace CounterBean"));
			assertTrue(System.currentTimeMillis() - start >= 1000);
			assertFalse(tran.isInTransaction("visitor"));
			assertEquals("frozen", du.getInterceptor().getMode(old.getObjectName().toString()));
			assertTrue(du.isBlockedContainer(old.getObjectName().toString()));
			// an unknown name only warns
			assertEquals("true", host.command(MANAGER + "deactivateEJBForReplace NoSuchBean"));
		} finally {
			host.command("undeploy " + v1);
		}
		host.command("deploy " + v2);
		try {
			// the new version took the session over, under the same id, in its new class
			String guid = "jboss.j2ee:jar=update2,name=CounterBean,service=EJB3";
			Counter counter = (Counter) Proxy.newProxyInstance(Counter.class.getClassLoader(), new Class[] { Counter.class },
					new SessionProxyHandler(guid, id));
			assertEquals(3, counter.increment());
			StatefulACContainer neu = (StatefulACContainer) Ejb3Registry.getContainer(guid);
			assertEquals("sample.CounterBean2", ((StatefulACContext) neu.getCache().get(id)).getInstance().getClass().getName());
		} finally {
			host.command("undeploy " + v2);
		}
	}
}
