/* Stand-in for JBoss AS 5.1: the server's start, written from what the bravevex plug-in relies on. */
package org.jboss;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.xml.ws.WebServiceProvider;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jboss.aop.Domain;
import org.jboss.aop.advice.Interceptor;
import org.jboss.ejb3.DeploymentUnit;
import org.jboss.ejb3.EJBContainer;
import org.jboss.ejb3.Ejb3Deployment;
import org.jboss.ejb3.Ejb3Registry;
import org.jboss.ejb3.cache.CacheFactoryRegistry;
import org.jboss.ejb3.cache.Ejb3CacheFactory;
import org.jboss.ejb3.session.SessionContainer;
import org.jboss.jmx.adaptor.rmi.RMIAdaptor;
import org.jboss.util.naming.Util;
import org.jboss.wsf.container.jboss50.deployer.AbstractDeployerHookEJB;
import org.jboss.wsf.spi.deployment.DefaultDeployment;
import org.jboss.wsf.spi.deployment.DefaultEndpoint;
import org.jboss.wsf.spi.deployment.Deployment;
import org.jboss.wsf.spi.deployment.DeploymentAspect;
import org.jboss.wsf.spi.deployment.Endpoint;
import org.jboss.wsf.spi.deployment.integration.DefaultWebServiceDeclaration;
import org.jboss.wsf.spi.deployment.integration.WebServiceDeclaration;
import org.jboss.wsf.spi.deployment.integration.WebServiceDeployment;
import org.jboss.wsf.spi.invocation.Invocation;
import org.jnp.server.NamingBeanImpl;

/**
 * Starts a host: the MBeanServer of domain "jboss", the JNP naming server on the bind address
 * (port 1099; in this VM new InitialContext() reaches it directly, by the stand-in's
 * jndi.properties), the RMIAdaptor at jmx/invoker/RMIAdaptor, the plug-in's descriptors (MC beans,
 * MBeans, interceptor domains), and deploys jars and class folders through the plug-in's
 * deployment, with JBossWS's part for web-service beans. Then it takes typed commands: deploy,
 * undeploy, invoke (the JMX console's part), call and ws (a client's part) and quit.
 */
public class Main {
	/** The plug-in's deployment of a jar or class folder. */
	static final String DEPLOYMENT = "org.bravevex.accontainer.deployers.ACJBoss5Deployment";
	/** The endpoint property naming the EJB container behind it. */
	static final String CONTAINER_NAME = "org.jboss.wsf.spi.invocation.ContainerName";

	private final String bindAddress;
	private MBeanServer server;
	private NamingBeanImpl namingBean;
	private org.jnp.server.Main naming;
	private Remote adaptor;
	private final Map<String, Object> beans = new HashMap<String, Object>();
	private final Map<String, Interceptor> interceptors = new HashMap<String, Interceptor>();
	private final CacheFactoryRegistry cacheFactories = new CacheFactoryRegistry();
	private final Map<String, Ejb3Deployment> deployments = new LinkedHashMap<String, Ejb3Deployment>();
	/**
	 * The client proxy of each JNDI name called, so a stateful bean keeps its session, also across
	 * a redeployment of the bean (a proxy finds its container by name on every call).
	 */
	private final Map<String, Object> proxies = new HashMap<String, Object>();
	/** The web-service endpoint of each EJB name, from its latest deployment. */
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();

	public Main(String bindAddress) {
		this.bindAddress = bindAddress;
	}

	/** main [-b bindAddress] [jar or class folder ...] */
	public static void main(String[] args) throws Exception {
		String bind = "127.0.0.1";
		List<String> paths = new java.util.ArrayList<String>(Arrays.asList(args));
		if (paths.size() > 1 && paths.get(0).equals("-b")) {
			bind = paths.remove(1);
			paths.remove(0);
		}
		final Main host = new Main(bind);
		host.start();
		for (String path : paths)
			System.out.println(host.command("deploy " + path));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
			final String command = line.trim();
			// a client's call waits on its own thread, as a client of a server does
			if (command.startsWith("call ") || command.startsWith("ws "))
				new Thread() {
					public void run() {
						System.out.println(host.command(command));
					}
				}.start();
			else if (command.length() > 0)
				System.out.println(host.command(command));
		}
		host.stop();
		System.exit(0);
	}

	public void start() throws Exception {
		System.setProperty("java.rmi.server.hostname", bindAddress);
		server = MBeanServerFactory.createMBeanServer("jboss");
		namingBean = new NamingBeanImpl();
		namingBean.start();
		naming = new org.jnp.server.Main();
		naming.setNamingInfo(namingBean);
		naming.setBindAddress(bindAddress);
		naming.setRmiBindAddress(bindAddress);
		naming.setPort(1099);
		naming.start();
		final MBeanServer mbs = server;
		adaptor = new Connection() {
			public Object call(String method, Class<?>[] types, Object[] args) throws Exception {
				try {
					return MBeanServer.class.getMethod(method, types).invoke(mbs, args);
				} catch (InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
			}
		};
		Object rmiAdaptor = Proxy.newProxyInstance(RMIAdaptor.class.getClassLoader(), new Class[] { RMIAdaptor.class },
				new Adaptor((Connection) UnicastRemoteObject.exportObject(adaptor, 0)));
		Util.rebind(new InitialContext(), "jmx/invoker/RMIAdaptor", rmiAdaptor);
		for (Element bean : descriptor("META-INF/bravevex-jboss-beans.xml", "bean"))
			createBean(bean);
		for (Element mbean : descriptor("META-INF/jboss-service.xml", "mbean"))
			createMBean(mbean);
		for (Element domain : descriptor("META-INF/ejb3-interceptors-aop.xml", "domain"))
			fillDomain(domain);
		System.out.println("Started on " + bindAddress + ":1099");
	}

	/** The MBeanServer's remote side: one method for all of MBeanServerConnection's. */
	public interface Connection extends Remote {
		Object call(String method, Class<?>[] types, Object[] args) throws Exception;
	}

	/** The RMIAdaptor a client looks up: its calls go to the MBeanServer through the Connection. */
	static class Adaptor implements java.lang.reflect.InvocationHandler, java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private final Connection connection;

		Adaptor(Connection connection) {
			this.connection = connection;
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
			return connection.call(m.getName(), m.getParameterTypes(), args);
		}
	}

	public void stop() throws Exception {
		for (String path : deployments.keySet().toArray(new String[0]))
			command("undeploy " + path);
		UnicastRemoteObject.unexportObject(adaptor, true);
		naming.stop();
		namingBean.stop();
		MBeanServerFactory.releaseMBeanServer(server);
	}

	/** Runs one typed command and returns what it gives, or the failure. */
	public String command(String line) {
		String[] w = line.split("\\s+");
		try {
			if (w[0].equals("deploy") && w.length == 2)
				return deploy(new File(w[1]));
			if (w[0].equals("undeploy") && w.length == 2) {
				Ejb3Deployment dep = deployments.remove(new File(w[1]).getCanonicalPath());
				if (dep == null)
					return "not deployed: " + w[1];
				dep.stop();
				return "undeployed " + w[1];
			}
			if (w[0].equals("invoke") && w.length >= 3)
				return String.valueOf(invoke(new ObjectName(w[1]), w[2], Arrays.copyOfRange(w, 3, w.length)));
			if (w[0].equals("call") && w.length >= 3)
				return String.valueOf(call(w[1], w[2], Arrays.copyOfRange(w, 3, w.length)));
			if (w[0].equals("ws") && w.length >= 3)
				return String.valueOf(ws(w[1], w[2], Arrays.copyOfRange(w, 3, w.length)));
			return "commands: deploy <path> | undeploy <path> | invoke <mbean-name> <operation> [args] | call <jndi-name> <method> [args]"
					+ " | ws <ejb-name> <method> [args] | quit";
		} catch (Throwable t) {
			if (t instanceof InvocationTargetException)
				t = t.getCause();
			return "failed: " + t;
		}
	}

	private String deploy(File path) throws Exception {
		DeploymentUnit unit = new DeploymentUnit(path);
		Ejb3Deployment dep = (Ejb3Deployment) Class.forName(DEPLOYMENT).getConstructor(DeploymentUnit.class).newInstance(unit);
		dep.setCacheFactoryRegistry(cacheFactories);
		dep.start();
		deployments.put(path.getCanonicalPath(), dep);
		deployWebServices(unit, dep);
		StringBuilder sb = new StringBuilder("deployed " + path);
		for (org.jboss.ejb3.Container c : dep.getContainers())
			sb.append("\n  ").append(c.getObjectName());
		return sb.toString();
	}

	/**
	 * JBossWS's part: the unit's @WebService / @WebServiceProvider session beans become the
	 * JAXWS_EJB3 endpoints of one deployment, run through the deployment aspects and deployer hooks
	 * that the MC beans register.
	 */
	private void deployWebServices(DeploymentUnit unit, Ejb3Deployment dep) throws Exception {
		DefaultDeployment ws = new DefaultDeployment(Deployment.DeploymentType.JAXWS_EJB3, unit.getClassLoader());
		final List<WebServiceDeclaration> declarations = new java.util.ArrayList<WebServiceDeclaration>();
		for (org.jboss.ejb3.Container c : dep.getContainers()) {
			Class<?> beanClass = ((EJBContainer) c).getBeanClass();
			if (c instanceof SessionContainer
					&& (beanClass.isAnnotationPresent(WebService.class) || beanClass.isAnnotationPresent(WebServiceProvider.class))) {
				DefaultEndpoint ep = new DefaultEndpoint();
				ep.setProperty(CONTAINER_NAME, c.getObjectName().toString());
				ws.getService().addEndpoint(ep);
				endpoints.put(((EJBContainer) c).getEjbName(), ep);
				declarations.add(new DefaultWebServiceDeclaration(beanClass));
			}
		}
		if (declarations.isEmpty())
			return;
		for (Object bean : beans.values())
			if (bean instanceof DeploymentAspect)
				((DeploymentAspect) bean).create(ws);
		final Map<Object, Object> attachments = new HashMap<Object, Object>();
		attachments.put(Deployment.class, ws);
		attachments.put(WebServiceDeployment.class, new WebServiceDeployment() {
			public List<WebServiceDeclaration> getServiceEndpoints() {
				return declarations;
			}
		});
		final String name = unit.getShortName();
		org.jboss.deployers.structure.spi.DeploymentUnit wsUnit = (org.jboss.deployers.structure.spi.DeploymentUnit) Proxy
				.newProxyInstance(Main.class.getClassLoader(), new Class[] { org.jboss.deployers.structure.spi.DeploymentUnit.class },
						new java.lang.reflect.InvocationHandler() {
							public Object invoke(Object proxy, Method m, Object[] args) {
								return m.getName().equals("getAttachment") ? attachments.get(args[0]) : m.getName().equals("getName") ? name : null;
							}
						});
		for (Object bean : beans.values())
			if (bean instanceof AbstractDeployerHookEJB)
				((AbstractDeployerHookEJB) bean).deploy(wsUnit);
	}

	/** A web-service client's call of the bean's endpoint. */
	private Object ws(String ejbName, String method, String[] args) throws Exception {
		Endpoint ep = endpoints.get(ejbName);
		if (ep == null)
			throw new IllegalArgumentException("No web-service endpoint for " + ejbName);
		Class<?> beanClass = ((EJBContainer) Ejb3Registry.getContainer((String) ep.getProperty(CONTAINER_NAME))).getBeanClass();
		Method m = method(beanClass, ejbName, method, args);
		Invocation inv = new Invocation(m, values(m, args));
		ep.getInvocationHandler().invoke(ep, inv);
		return inv.getReturnValue();
	}

	private Object invoke(ObjectName name, String operation, String[] args) throws Exception {
		for (MBeanOperationInfo op : server.getMBeanInfo(name).getOperations()) {
			if (op.getName().equals(operation) && op.getSignature().length == args.length) {
				String[] types = new String[args.length];
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					types[i] = op.getSignature()[i].getType();
					values[i] = convert(args[i], types[i]);
				}
				return server.invoke(name, operation, values, types);
			}
		}
		if (operation.startsWith("get") && args.length == 0)
			return server.getAttribute(name, operation.substring(3));
		throw new NoSuchMethodException(name + " has no operation " + operation + " with " + args.length + " arguments");
	}

	private Object call(String jndiName, String method, String[] args) throws Throwable {
		Object proxy = proxies.get(jndiName);
		if (proxy == null) {
			proxy = new InitialContext().lookup(jndiName);
			proxies.put(jndiName, proxy);
		}
		Method m = method(proxy.getClass(), jndiName, method, args);
		try {
			return m.invoke(proxy, values(m, args));
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** The public method of that name taking as many arguments as were typed. */
	private static Method method(Class<?> type, String target, String method, String[] args) throws NoSuchMethodException {
		for (Method m : type.getMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length)
				return m;
		}
		throw new NoSuchMethodException(target + " has no method " + method + " with " + args.length + " arguments");
	}

	/** The typed arguments as the method's parameter types. */
	private static Object[] values(Method m, String[] args) {
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++)
			values[i] = convert(args[i], m.getParameterTypes()[i].getName());
		return values;
	}

	private static Object convert(String value, String type) {
		if (type.equals("int") || type.equals(Integer.class.getName()))
			return Integer.valueOf(value);
		if (type.equals("long") || type.equals(Long.class.getName()))
			return Long.valueOf(value);
		if (type.equals("boolean") || type.equals(Boolean.class.getName()))
			return Boolean.valueOf(value);
		return value;
	}

	/** The elements of that name under the root of every descriptor of that name on the class path. */
	@SuppressWarnings("unchecked")
	private static List<Element> descriptor(String resource, String element) throws Exception {
		List<Element> result = new java.util.ArrayList<Element>();
		Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(resource);
		while (urls.hasMoreElements()) {
			Document doc = new SAXReader().read(urls.nextElement());
			result.addAll(doc.getRootElement().elements(element));
		}
		return result;
	}

	/** An MC bean; the cache factory registry is the host's own, filled from its map entries. */
	@SuppressWarnings("unchecked")
	private void createBean(Element bean) throws Exception {
		String className = bean.attributeValue("class");
		Object instance = className.equals(CacheFactoryRegistry.class.getName()) ? cacheFactories
				: Class.forName(className).newInstance();
		for (Element property : (List<Element>) bean.elements("property")) {
			for (Element entry : (List<Element>) property.element("map").elements("entry")) {
				Object value = beans.get(entry.element("value").element("inject").attributeValue("bean"));
				cacheFactories.register(entry.elementTextTrim("key"), (Ejb3CacheFactory) value);
			}
		}
		beans.put(bean.attributeValue("name"), instance);
	}

	/** An MBean: attributes injected with beans, registered, then created and started. */
	@SuppressWarnings("unchecked")
	private void createMBean(Element mbean) throws Exception {
		Object instance = Class.forName(mbean.attributeValue("code")).newInstance();
		for (Element attribute : (List<Element>) mbean.elements("attribute")) {
			Object value = beans.get(attribute.element("inject").attributeValue("bean"));
			for (Method m : instance.getClass().getMethods()) {
				if (m.getName().equals("set" + attribute.attributeValue("name")) && m.getParameterTypes().length == 1)
					m.invoke(instance, value);
			}
		}
		ObjectName name = new ObjectName(mbean.attributeValue("name"));
		server.registerMBean(instance, name);
		// the service controller's part: the service's own lifecycle
		String[] signature = { String.class.getName() };
		server.invoke(name, "jbossInternalLifecycle", new Object[] { "create" }, signature);
		server.invoke(name, "jbossInternalLifecycle", new Object[] { "start" }, signature);
	}

	/** Each interceptor class has one instance in the VM, shared by every domain that binds it. */
	@SuppressWarnings("unchecked")
	private void fillDomain(Element domain) throws Exception {
		for (Element bind : (List<Element>) domain.elements("bind")) {
			for (Element ref : (List<Element>) bind.elements("interceptor-ref")) {
				String className = ref.attributeValue("name");
				Interceptor interceptor = interceptors.get(className);
				if (interceptor == null) {
					interceptor = (Interceptor) Class.forName(className).newInstance();
					interceptors.put(className, interceptor);
				}
				Domain.getDomain(domain.attributeValue("name")).addInterceptor(interceptor);
			}
		}
	}
}
