/*
 * Exercises the plugin inside one shared in-process host obtained once in start(). Each test
 * drives it with host.command strings such as deploy, call, invoke and undeploy, then checks the
 * reply text or reaches into Ejb3Registry, JNDI and the DU server for the objects the deployment
 * created. The deploying tests, except the refused-deployment one, undeploy in a finally block so
 * later tests see a host without their jars. The lifecycle part pauses a container through its
 * LifeCycleController and checks that a call on another thread stays blocked until the gate
 * reopens.
 */
package org.bravevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.bravevex.accontainer.injection.handler.AEjbRedirector;
import org.bravevex.accontainer.stateful.StatefulACContainer;
import org.bravevex.accontainer.stateless.StatelessACContainer;
import org.bravevex.acmanager.mbean.ACManagerMBean;
import org.bravevex.acomponent.api.controller.LifeCycleController;
import org.bravevex.duservice.DUServiceUtil;
import org.bravevex.duservice.interceptors.CustomInterceptor;
import org.bravevex.duservice.server.DUServer;
import org.bravevex.duservice.server.DUServerImpl;
import org.bravevex.duservice.transaction.TranManager;
import org.jboss.Main;
import org.jboss.aop.Domain;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.util.PayloadKey;
import org.jboss.ejb3.Ejb3Registry;
import org.jboss.mx.util.MBeanServerLocator;
import org.junit.BeforeClass;
import org.junit.Test;

import sample.Greeter;
import sample.Host;

public class PluginHostTest {
	/**
	 * Names handed to Host.beans for the jar contents, two interfaces and their beans; each
	 * deployment built from it yields CounterBean and GreeterBean under that test's jar name.
	 */
	static final String[] BEANS = { "Counter", "CounterBean", "Greeter", "GreeterBean" };

	/**
	 * Set once before any test and never reassigned, so deployments left by one test remain
	 * visible to the next.
	 */
	static Main host;

	@BeforeClass
	public static void start() throws Exception {
		host = Host.get();
	}

	@Test
	public void pluginStartsItsServices() throws Exception {
		DUServer du = DUServiceUtil.getDuServer();
		assertTrue(du instanceof DUServerImpl);
		// The DU server's interceptor must be the first interceptor of both the stateful and the
		// stateless AOP domain, so it runs before any other interceptor there.
		assertSame(du.getInterceptor(), Domain.getDomain("Stateful Bean").getInterceptors().get(0));
		assertSame(du.getInterceptor(), Domain.getDomain("Stateless Bean").getInterceptors().get(0));
		assertTrue(MBeanServerLocator.locateJBoss().isRegistered(ACManagerMBean.OBJECT_NAME));
	}

	@Test
	public void deployedBeansServeCalls() throws Exception {
		File dir = Host.beans("beans", BEANS);
		String deployed = host.command("deploy " + dir);
		// The deploy reply is the assertion message, so a failed deployment shows its text; the
		// jar part of the container name is the directory name.
		assertTrue(deployed, deployed.contains("jboss.j2ee:jar=beans,name=CounterBean,service=EJB3"));
		try {
			// Two calls through the same remote name return 1 then 2, so the count survives from
			// one command call to the next.
			assertEquals("1", host.command("call CounterBean/remote increment"));
			assertEquals("2", host.command("call CounterBean/remote increment"));
			// @AEJB field: a proxy that reaches CounterBean (a session of its own) through the ENC
			assertEquals("Hello Ann 1", host.command("call GreeterBean/remote greet Ann"));
			InitialContext ctx = new InitialContext();
			// The injected field is bound under FieldRedirect/env/<bean class>/<field> as an
			// AEjbRedirector, not as the bean itself.
			assertTrue(ctx.lookup("FieldRedirect/env/sample.GreeterBean/counter") instanceof AEjbRedirector);
			// @Transaction: the manager is registered with the DU server and reached through Tran/<name>
			TranManager tran = (TranManager) ctx.lookup("Tran/GreeterBean");
			// An empty port name comes first, ahead of CounterBean.
			assertEquals(Arrays.asList("", "CounterBean"), tran.getAllInvolvedPorts());
			// The JNDI lookup, the DU server's registry and the container all hand out one and the
			// same manager.
			assertSame(DUServiceUtil.getDuServer().getTran("GreeterBean"), ((StatelessACContainer) Ejb3Registry
					.getContainer("jboss.j2ee:jar=beans,name=GreeterBean,service=EJB3")).getTranManager());

			// the LifeCycle gate holds calls until it opens again
			StatefulACContainer counter = (StatefulACContainer) Ejb3Registry.getContainer("jboss.j2ee:jar=beans,name=CounterBean,service=EJB3");
			// Takes whichever acomponent the container's map yields first.
			LifeCycleController lc = (LifeCycleController) counter.getAcomponents().values().iterator().next()
					.getController("LifeCycleController");
			// Closes the gate; calls arriving after this are held until activeInvocation.
			lc.inactiveInvocation();
			FutureTask<String> call = new FutureTask<String>(new Callable<String>() {
				public String call() {
					return host.command("call CounterBean/remote increment");
				}
			});
			new Thread(call).start();
			// A call that ignored the closed gate would return well within 1.5 s and fail the next
			// check.
			Thread.sleep(1500);
			assertFalse(call.isDone());
			lc.activeInvocation();
			// Once reopened, the held call completes within 5 s and moves the count from 2 to 3,
			// so it was held, not dropped.
			assertEquals("3", call.get(5, TimeUnit.SECONDS));
		} finally {
			host.command("undeploy " + dir);
		}
	}

	@Test
	public void aFailingDependencyFailsTheCall() throws Exception {
		File counter = Host.beans("dep", new String[] { "Counter", "CounterBean" });
		// The Counter interface goes into both jars and the bean only into dep, so undeploying dep
		// removes CounterBean while the greeter's jar keeps its types.
		File greeter = Host.beans("user", new String[] { "Counter", "Greeter", "GreeterBean" });
		host.command("deploy " + counter);
		host.command("deploy " + greeter);
		try {
			Greeter g = (Greeter) new InitialContext().lookup("GreeterBean/remote");
			assertEquals("Hello Ann 1", g.greet("Ann"));
			host.command("undeploy " + counter);
			try {
				// With its dependency gone the greeting fails; greet does not declare the checked
				// NameNotFoundException, so the proxy wraps it in UndeclaredThrowableException.
				g.greet("Bob");
				fail();
			} catch (UndeclaredThrowableException e) {
				assertTrue(e.getCause() instanceof NameNotFoundException);
			}
		} finally {
			host.command("undeploy " + greeter);
		}
	}

	@Test
	public void descriptorsNameTheBeansAndBpelGivesTheTransaction() throws Exception {
		// ejb-jar.xml renames the beans DDCounter and DDGreeter; the bpel process is named after
		// DDGreeter and holds the Order transaction, with the AuditBean invoke outside it.
		File dir = Host.beans("ddbeans", BEANS, "ejb-jar.xml", "<ejb-jar><enterprise-beans>"
				+ "<session><ejb-name>DDCounter</ejb-name><ejb-class>sample.CounterBean</ejb-class><session-type>Stateful</session-type></session>"
				+ "<session><ejb-name>DDGreeter</ejb-name><ejb-class>sample.GreeterBean</ejb-class><session-type>Stateless</session-type></session>"
				+ "</enterprise-beans></ejb-jar>",
				"bpel.xml", "<process name=\"DDGreeter\"><sequence><invoke partnerLink=\"AuditBean\" name=\"audit\"/>"
						+ "<transaction name=\"Order\"><invoke partnerLink=\"CounterBean\" name=\"count\"/>"
						+ "<invoke partnerLink=\"PayBean\" name=\"pay\"/></transaction></sequence></process>");
		String deployed = host.command("deploy " + dir);
		try {
			assertTrue(deployed, deployed.contains("jboss.j2ee:jar=ddbeans,name=DDCounter,service=EJB3"));
			assertEquals("1", host.command("call DDCounter/remote increment"));
			StatelessACContainer greeter = (StatelessACContainer) Ejb3Registry.getContainer("jboss.j2ee:jar=ddbeans,name=DDGreeter,service=EJB3");
			// The manager takes the name of the transaction element, not of the process or bean,
			// and the DU server registers it under that name.
			assertEquals("Order", greeter.getTranManager().getName());
			assertSame(greeter.getTranManager(), DUServiceUtil.getDuServer().getTran("Order"));
			// Demands cover every partnerLink, inside the transaction or not, plus
			// jndi:CounterBean; containsAll allows further entries.
			assertTrue(greeter.getDemands().containsAll(Arrays.asList("AuditBean", "CounterBean", "PayBean", "jndi:CounterBean")));
		} finally {
			host.command("undeploy " + dir);
		}
	}

	@Test
	public void customInterceptorLetsACallToAnUnregisteredContainerPass() throws Throwable {
		String plain = "jboss.j2ee:jar=plain,name=PlainBean,service=EJB3";
		CustomInterceptor interceptor = DUServiceUtil.getDuServer().getInterceptor();
		Invocation call = new Invocation() {
			protected Object invokeTarget() {
				return "done";
			}
		};
		// The metadata names a container Ejb3Registry has never registered; the interceptor must
		// still pass the call through, so invokeTarget's "done" comes back unchanged.
		call.getMetaData().addMetaData(CustomInterceptor.IS_LOCAL, CustomInterceptor.GUID, plain, PayloadKey.AS_IS);
		assertEquals("done", interceptor.invoke(call));
	}

	@Test
	public void aejbWithoutMappedNameIsRefused() throws Exception {
		File dir = Host.beans("lostbeans", new String[] { "Counter", "Greeter", "LostBean" });
		String deployed = host.command("deploy " + dir);
		// LostBean's @AEJB lacks a mapped name: the deploy reply carries the refusal and a call to
		// it reports failure.
		assertTrue(deployed, deployed.contains("mapped name can not be empty"));
		assertTrue(host.command("call LostBean/remote greet x").startsWith("failed"));
	}
}
