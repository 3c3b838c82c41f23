package org.bravevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bravevex.accontainer.wsf.deployment.EndpointAdaptorDeploymentAspect;
import org.bravevex.accontainer.wsf.deployment.JAXWSDeployerHookAEJB;
import org.bravevex.accontainer.wsf.invocation.InvocationHandlerForAEJB;
import org.jboss.Main;
import org.jboss.deployers.structure.spi.DeploymentUnit;
import org.jboss.wsf.spi.deployment.DefaultDeployment;
import org.jboss.wsf.spi.deployment.DefaultEndpoint;
import org.jboss.wsf.spi.deployment.Deployment;
import org.jboss.wsf.spi.deployment.integration.DefaultWebServiceDeclaration;
import org.jboss.wsf.spi.deployment.integration.WebServiceDeclaration;
import org.jboss.wsf.spi.deployment.integration.WebServiceDeployment;
import org.jboss.wsf.spi.invocation.Invocation;
import org.junit.BeforeClass;
import org.junit.Test;

import sample.Greeter;
import sample.GreeterBean;
import sample.Host;

public class WebServiceTest {
	static final String GUID = "jboss.j2ee:jar=ws,name=GreeterBean,service=EJB3";

	static Main host;

	@BeforeClass
	public static void start() throws Exception {
		host = Host.get();
	}

	/** A deployment unit holding the given attachments. */
	static DeploymentUnit unit(final Map<Object, Object> attachments) {
		return (DeploymentUnit) Proxy.newProxyInstance(DeploymentUnit.class.getClassLoader(), new Class[] { DeploymentUnit.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						return m.getName().equals("getAttachment") ? attachments.get(args[0]) : "ws";
					}
				});
	}

	static DefaultEndpoint endpoint(Deployment.DeploymentType type, ClassLoader loader) {
		DefaultDeployment dep = new DefaultDeployment(type, loader);
		DefaultEndpoint ep = new DefaultEndpoint();
		ep.setProperty(InvocationHandlerForAEJB.CONTAINER_NAME, GUID);
		dep.getService().addEndpoint(ep);
		new EndpointAdaptorDeploymentAspect().create(dep);
		return ep;
	}

	@Test
	public void webServiceCallsWaitWhileTheirContainerIsReplaced() throws Exception {
		File dir = Host.beans("ws", new String[] { "Counter", "CounterBean", "Greeter", "GreeterBean" });
		host.command("deploy " + dir);
		try {
			final ClassLoader fresh = new URLClassLoader(new URL[0]);
			final DefaultEndpoint ep = endpoint(Deployment.DeploymentType.JAXWS_EJB3, fresh);
			assertTrue(ep.getInvocationHandler() instanceof InvocationHandlerForAEJB);
			Method greet = Greeter.class.getMethod("greet", String.class);
			Invocation inv = new Invocation(greet, new Object[] { "Ann" });
			ep.getInvocationHandler().invoke(ep, inv);
			assertEquals("Hello Ann 1", inv.getReturnValue());

			assertEquals("true", host.command("invoke org.bravevex.acmanager:service=ACManager deactivateEJBForReplace GreeterBean"));
			final Invocation waiting = new Invocation(greet, new Object[] { "Bob" });
			final ClassLoader[] loader = new ClassLoader[1];
			Thread caller = new Thread() {
				public void run() {
					try {
						ep.getInvocationHandler().invoke(ep, waiting);
						loader[0] = Thread.currentThread().getContextClassLoader();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			caller.start();
			Thread.sleep(1000);
			assertNull(waiting.getReturnValue());

			// the web service of the container deploys again: its blocked calls go on
			Map<Object, Object> attachments = new HashMap<Object, Object>();
			attachments.put(Deployment.class, ep.getService().getDeployment());
			attachments.put(WebServiceDeployment.class, new WebServiceDeployment() {
				public List<WebServiceDeclaration> getServiceEndpoints() {
					return Arrays.<WebServiceDeclaration> asList(new DefaultWebServiceDeclaration(GUID, "GreeterBean", GreeterBean.class));
				}
			});
			new JAXWSDeployerHookAEJB().deploy(unit(attachments));
			caller.join(5000);
			assertTrue(String.valueOf(waiting.getReturnValue()).startsWith("Hello Bob "));
			assertSame(fresh, loader[0]);
		} finally {
			host.command("undeploy " + dir);
		}
	}

	@Test
	public void otherEndpointsAndDeploymentsAreLeftAlone() throws Exception {
		try {
			endpoint(Deployment.DeploymentType.JAXWS_JSE, null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Unable to resolve InvocationHandler for type JAXWS_JSE", e.getMessage());
		}
		// a unit without web-service endpoints is not a web-service deployment
		new JAXWSDeployerHookAEJB().deploy(unit(new HashMap<Object, Object>()));
	}
}
