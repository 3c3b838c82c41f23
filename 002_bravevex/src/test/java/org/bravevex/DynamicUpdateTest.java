/*
 * Integration tests of dynamic updates on one running JBoss host. Each test builds bean folders
 * with Host.beans, deploys them through host commands, drives the ACManager service with invoke
 * commands, and undeploys in finally so the next test starts clean. The DU server, reached through
 * DUServiceUtil, is queried for ENC versions, neighbours, transactions and blocked containers.
 * mapping writes the files that tell the next CounterBean version how to carry state over, and it
 * must run before the deploy it is meant for.
 */
package org.bravevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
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
import org.junit.BeforeClass;
import org.junit.Test;

import sample.Counter;
import sample.Greeter;
import sample.Host;

public class DynamicUpdateTest {
	/**
	 * The operation name and its arguments are appended to this prefix; host.command returns the
	 * result as a string such as "null" or "true".
	 */
	static final String MANAGER = "invoke org.bravevex.acmanager:service=ACManager ";

	static Main host;

	@BeforeClass
	public static void start() throws Exception {
		// One host serves every test in the class.
		host = Host.get();
	}

	@Test
	public void rebindRelinksTheDependantsToTheCandidate() throws Exception {
		File dir = Host.beans("rebind", new String[] { "Counter", "CounterBean", "Greeter", "GreeterBean", "PlainGreeterBean", "TallyBean" });
		host.command("deploy " + dir);
		try {
			Greeter greeter = (Greeter) new InitialContext().lookup("GreeterBean/remote");
			Greeter plain = (Greeter) new InitialContext().lookup("PlainGreeterBean/remote");
			// Before the rebind, both greeters count through CounterBean, so the first call of
			// each gives 1.
			assertEquals("Hello Ann 1", greeter.greet("Ann"));
			assertEquals("Hi Ann 1", plain.greet("Ann"));
			// rebindEJB points CounterBean's dependants at TallyBean.
			assertEquals("null", host.command(MANAGER + "rebindEJB CounterBean/remote TallyBean/remote"));
			String enc = "env/sample.GreeterBean/counter";
			// One rebind raises the version of the dependant's ENC entry to 1, and TallyBean's ENC
			// names now include that entry.
			assertEquals(1, DUServiceUtil.getDuServer().getVersion(enc));
			assertTrue(Arrays.asList(DUServiceUtil.getEncName("TallyBean/remote")).contains(enc));
			// outside a transaction the next call looks the dependency up again, once: its session stays
			assertEquals("Hello Bob 101", greeter.greet("Bob"));
			assertEquals("Hello Cy 102", greeter.greet("Cy"));
			// so does a dependant without a transaction manager
			assertEquals("Hi Bob 101", plain.greet("Bob"));
			assertEquals("Hi Cy 102", plain.greet("Cy"));
			// an unknown target only warns
			assertEquals("null", host.command(MANAGER + "rebindEJB NoBean/remote TallyBean/remote"));
		} finally {
			host.command("undeploy " + dir);
		}
	}

	@Test
	public void deactivatedStatefulBeansCarryOverToTheNextVersion() throws Exception {
		mapping("sample.CounterBean", "count", "sample.CounterBean2", "total");
		File v1 = Host.beans("update", new String[] { "Counter", "CounterBean", "Greeter", "GreeterBean", "Step" });
		File v2 = Host.beans("update2", new String[] { "Counter", "CounterBean2", "Step" });
		host.command("deploy " + v1);
		Object id;
		Counter counter = (Counter) new InitialContext().lookup("CounterBean/remote");
		try {
			// The jar part of the object name is the folder name given to Host.beans.
			StatefulACContainer old = (StatefulACContainer) Ejb3Registry.getContainer("jboss.j2ee:jar=update,name=CounterBean,service=EJB3");
			counter.increment();
			assertEquals(2, counter.increment());
			// The proxy's calls created exactly one session, so the first key is its id.
			id = old.getAcomponents().keySet().iterator().next();

			// GreeterBean demands CounterBean in its transaction: it is CounterBean's neighbour
			DUServer du = DUServiceUtil.getDuServer();
			// Each row pairs a neighbour's container object name with the bean it demands.
			List<Object[]> neighbours = du.getNeighbours("CounterBean", new Vector<Object>(Arrays.asList("CounterBean")), null);
			assertEquals(new ObjectName("jboss.j2ee:jar=update,name=GreeterBean,service=EJB3"), neighbours.get(0)[0]);
			assertEquals("CounterBean", neighbours.get(0)[1]);

			// while GreeterBean's transaction uses the CounterBean port, deactivation waits for it to end
			final TranManager tran = du.getTran("GreeterBean");
			// An open "visitor" transaction keeps GreeterBean using the CounterBean port.
			tran.createTran("visitor");
			tran.trigger("visitor", "Start");
			// The transaction ends after about one second on another thread, and that releases the
			// deactivation below.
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
			// Deactivation blocks until End, so at least 1000 ms must have passed.
			assertTrue(System.currentTimeMillis() - start >= 1000);
			assertFalse(tran.isInTransaction("visitor"));
			// The old container is left frozen and blocked, so new calls queue instead of reaching
			// it.
			assertEquals("frozen", du.getInterceptor().getMode(old.getObjectName().toString()));
			assertTrue(du.isBlockedContainer(old.getObjectName().toString()));
			// an unknown name only warns
			assertEquals("true", host.command(MANAGER + "deactivateEJBForReplace NoSuchBean"));
		} finally {
			host.command("undeploy " + v1);
		}
		// The v2 deploy takes over the state saved when v1 was deactivated; the counter proxy
		// looked up before stays in use.
		host.command("deploy " + v2);
		try {
			// the new version took the session over, under the same id, in its new class; the client's
			// proxy reaches it through its JNDI name
			String guid = "jboss.j2ee:jar=update2,name=CounterBean,service=EJB3";
			// A result of 3 shows that count 2 was carried into CounterBean2's total.
			assertEquals(3, counter.increment());
			StatefulACContainer neu = (StatefulACContainer) Ejb3Registry.getContainer(guid);
			Object bean = ((StatefulACContext) neu.getCache().get(id)).getInstance();
			assertEquals("sample.CounterBean2", bean.getClass().getName());
			// two steps of one size stay two steps; the empty one stays empty
			assertNotSame(field(bean, "first"), field(bean, "second"));
			assertNull(field(bean, "none"));
			// Deactivating v2 saves its state for v3.
			assertEquals("true", host.command(MANAGER + "deactivateEJBForReplace CounterBean"));
		} finally {
			host.command("undeploy " + v2);
		}
		// and again to a third version, under the same id
		mapping("sample.CounterBean2", "total", "sample.CounterBean", "count");
		File v3 = Host.beans("update3", new String[] { "Counter", "CounterBean", "Step" });
		String guid = "jboss.j2ee:jar=update3,name=CounterBean,service=EJB3";
		host.command("deploy " + v3);
		try {
			assertEquals(4, counter.increment());
		} finally {
			host.command("undeploy " + v3);
		}
		// saved state is taken over once
		host.command("deploy " + v3);
		try {
			// The first v3 deploy used up the saved state, so a second deploy starts with no
			// sessions.
			assertTrue(((StatefulACContainer) Ejb3Registry.getContainer(guid)).getAcomponents().isEmpty());
		} finally {
			host.command("undeploy " + v3);
		}
	}

	@Test
	public void aBeanWhoseOwnTransactionEndedIsDeactivated() throws Exception {
		File own = Host.beans("own", new String[] { "Counter", "CounterBean", "Greeter", "GreeterBean" });
		// ShopBean's transaction demands GreeterBean: it is GreeterBean's neighbour
		File shop = Host.beans("shop", new String[] { "Greeter", "WatchedBean" }, "ejb-jar.xml",
				"<ejb-jar><enterprise-beans><session><ejb-name>ShopBean</ejb-name><ejb-class>sample.WatchedBean</ejb-class>"
						+ "<session-type>Stateless</session-type></session></enterprise-beans></ejb-jar>",
				"bpel.xml", "<process name=\"ShopBean\"><sequence><transaction name=\"ShopBean\"><invoke partnerLink=\"GreeterBean\" name=\"greet\"/>"
						+ "</transaction></sequence></process>");
		host.command("deploy " + own);
		host.command("deploy " + shop);
		try {
			TranManager tran = DUServiceUtil.getDuServer().getTran("GreeterBean");
			tran.createTran("visitor");
			tran.trigger("visitor", "Start");
			// The transaction has already ended, so deactivation should not wait for it; 10
			// seconds bounds that.
			tran.trigger("visitor", "End");
			long start = System.currentTimeMillis();
			assertEquals("true", host.command(MANAGER + "deactivateEJBForReplace GreeterBean"));
			assertTrue(System.currentTimeMillis() - start < 10000);
		} finally {
			host.command("undeploy " + shop);
			host.command("undeploy " + own);
		}
	}

	static Object field(Object bean, String name) throws Exception {
		// Only fields declared on the bean's own class are found, not those on its superclasses.
		Field f = bean.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(bean);
	}

	/** The mapping files of CounterBean's next version, in $JBOSS_HOME/bin. */
	static void mapping(String from, String fromVar, String to, String toVar) throws Exception {
		// JBOSS_HOME must be set; mkdirs creates bin when it is missing.
		File bin = new File(System.getenv("JBOSS_HOME"), "bin");
		bin.mkdirs();
		// The types file lists the source classes and marks from→to and Step→Step as identical
		// with a direct change.
		Files.write(new File(bin, "CounterBean_types.xml").toPath(), ("<types>"
				+ "<SourceComponentClasses><class classname=\"" + from + "\"/><class classname=\"sample.Step\"/></SourceComponentClasses>"
				+ "<SimilarClasses/><IdenticalClasses><class first=\"" + from + "\" second=\"" + to + "\" changetype=\"Direct\"/>"
				+ "<class first=\"sample.Step\" second=\"sample.Step\" changetype=\"Direct\"/></IdenticalClasses>"
				+ "</types>").getBytes("UTF-8"));
		// The vars file renames one int variable from fromVar to toVar and keeps the three Step
		// fields and Step's size as identical.
		Files.write(new File(bin, "CounterBean_vars.xml").toPath(), ("<vars><Changed><Similars>"
				+ "<var sourceclass=\"" + from + "\" sourcetype=\"int\" targetclass=\"" + to + "\" targettype=\"int\"><source>" + fromVar
				+ "</source><target>" + toVar + "</target></var>"
				+ "</Similars></Changed><Identicals>" + step(from, to, "first") + step(from, to, "second") + step(from, to, "none")
				+ "<var sourceclass=\"sample.Step\" sourcetype=\"int\" targetclass=\"sample.Step\" targettype=\"int\" content=\"size\"/>"
				+ "</Identicals><Removed/><Added/></vars>").getBytes("UTF-8"));
	}

	/**
	 * Builds one Identicals entry for a field of type Step named name.
	 */
	static String step(String from, String to, String name) {
		return "<var sourceclass=\"" + from + "\" sourcetype=\"sample.Step\" targetclass=\"" + to + "\" targettype=\"sample.Step\" content=\"" + name + "\"/>";
	}
}
