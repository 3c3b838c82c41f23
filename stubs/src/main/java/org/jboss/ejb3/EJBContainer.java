/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.Init;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptors;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.jboss.aop.Advisor;
import org.jboss.aop.Domain;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.util.MethodHashing;
import org.jboss.ejb3.aop.BeanContainer;
import org.jboss.ejb3.interceptor.InterceptorInfoRepository;
import org.jboss.ejb3.interceptor.InvocationContextImpl;
import org.jboss.ejb3.interceptors.container.ManagedObjectAdvisor;
import org.jboss.ejb3.statistics.InvocationStatistics;
import org.jboss.injection.EncInjector;
import org.jboss.injection.InjectionContainer;
import org.jboss.injection.Injector;
import org.jboss.logging.Logger;
import org.jboss.metadata.ejb.jboss.JBossEnterpriseBeanMetaData;

/**
 * The container of one bean of a deployment. It knows the bean class, its business interfaces and
 * interceptors, builds bean instances and runs calls on them: first the interceptors of its domain
 * (see MethodInfo / Invocation), then the javax.interceptor interceptors of the bean (invokeBean),
 * then the bean method. start() processes the metadata (injection handlers), fills the ENC and
 * registers the container in Ejb3Registry under its object name.
 */
public abstract class EJBContainer implements Container, InjectionContainer {
	private static final Logger log = Logger.getLogger(EJBContainer.class);
	private static final String POST_CONSTRUCT = "javax.annotation.PostConstruct";
	private static final String PRE_DESTROY = "javax.annotation.PreDestroy";

	protected ClassLoader classloader;
	protected String ejbName;
	protected JBossEnterpriseBeanMetaData xml;
	protected List<Injector> injectors = new ArrayList<Injector>();
	protected InvocationStatistics invokeStats = new InvocationStatistics();

	private final Class<?> beanClass;
	private final Hashtable ctxProperties;
	private final Ejb3Deployment deployment;
	private final ObjectName objectName;
	private final List<Class<?>> remoteInterfaces;
	private final List<Class<?>> localInterfaces;
	private final ManagedObjectAdvisor advisor;
	private final Map<String, EncInjector> encInjectors = Collections.synchronizedMap(new HashMap<String, EncInjector>());
	private final MCDependencyPolicy dependencyPolicy = new MCDependencyPolicy();
	private final ThreadLocalStack<BeanContext<?>> currentContext = new ThreadLocalStack<BeanContext<?>>();
	private List<Class<?>> classInterceptors = new ArrayList<Class<?>>();
	private boolean metadataProcessed;
	private Context enc;

	/**
	 * @param domain the interceptor domain every call goes through; null for none
	 * @param ctxProperties the JNDI environment of the container's InitialContext; null for the default
	 */
	protected EJBContainer(ClassLoader cl, String beanClassName, String ejbName, Domain domain, Hashtable ctxProperties,
			Ejb3Deployment deployment, JBossEnterpriseBeanMetaData beanMetaData) throws ClassNotFoundException {
		this.classloader = cl;
		this.beanClass = cl.loadClass(beanClassName);
		this.ejbName = ejbName;
		this.ctxProperties = ctxProperties;
		this.deployment = deployment;
		this.xml = beanMetaData;
		try {
			this.objectName = new ObjectName("jboss.j2ee:jar=" + deployment.getJarName() + ",name=" + ejbName
					+ ",service=EJB3");
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException("No object name for " + ejbName + " in " + deployment.getJarName(), e);
		}
		this.remoteInterfaces = findBusinessInterfaces(Remote.class);
		List<Class<?>> locals = findBusinessInterfaces(Local.class);
		if (remoteInterfaces.isEmpty() && locals.isEmpty())
			locals = implementedInterfaces();
		this.localInterfaces = locals;
		this.advisor = new ManagedObjectAdvisor(domain, beanClass, getBusinessInterfaces(),
				new BeanContainer(this));
	}

	/**
	 * The interfaces of a view: those the bean's @Remote / @Local names (all its interfaces when
	 * the annotation names none), and those of its interfaces that carry the annotation.
	 */
	private List<Class<?>> findBusinessInterfaces(Class<? extends Annotation> view) {
		List<Class<?>> result = new ArrayList<Class<?>>();
		Annotation annotation = beanClass.getAnnotation(view);
		if (annotation != null) {
			Class<?>[] named = view == Remote.class ? ((Remote) annotation).value() : ((Local) annotation).value();
			result.addAll(named.length > 0 ? Arrays.asList(named) : implementedInterfaces());
		}
		for (Class<?> itf : beanClass.getInterfaces())
			if (itf.isAnnotationPresent(view) && !result.contains(itf))
				result.add(itf);
		return result;
	}

	/** The interfaces the bean class implements, less java.io.* and javax.ejb.* ones. */
	private List<Class<?>> implementedInterfaces() {
		List<Class<?>> result = new ArrayList<Class<?>>();
		for (Class<?> itf : beanClass.getInterfaces())
			if (!itf.getName().startsWith("java.io.") && !itf.getName().startsWith("javax.ejb."))
				result.add(itf);
		return result;
	}

	public ClassLoader getClassloader() {
		return classloader;
	}

	public String getEjbName() {
		return ejbName;
	}

	/** The bean's name, which stays the same across deployments of new versions of the bean. */
	public String getName() {
		return ejbName;
	}

	public Class<?> getBeanClass() {
		return beanClass;
	}

	public ObjectName getObjectName() {
		return objectName;
	}

	public String getGUID() {
		return objectName.toString();
	}

	public Ejb3Deployment getDeployment() {
		return deployment;
	}

	public Advisor getAdvisor() {
		return advisor;
	}

	public InvocationStatistics getInvokeStats() {
		return invokeStats;
	}

	public MCDependencyPolicy getDependencyPolicy() {
		return dependencyPolicy;
	}

	public Map<String, EncInjector> getEncInjectors() {
		return encInjectors;
	}

	/** Remote business interfaces first, then local ones. */
	public List<Class<?>> getBusinessInterfaces() {
		List<Class<?>> result = new ArrayList<Class<?>>(remoteInterfaces);
		for (Class<?> itf : localInterfaces)
			if (!result.contains(itf))
				result.add(itf);
		return result;
	}

	/** Business interfaces bound at ejbName + "/remote". */
	public List<Class<?>> getRemoteInterfaces() {
		return Collections.unmodifiableList(remoteInterfaces);
	}

	/** Business interfaces bound at ejbName + "/local"; without @Remote / @Local, all the bean's interfaces. */
	public List<Class<?>> getLocalInterfaces() {
		return Collections.unmodifiableList(localInterfaces);
	}

	/** ejbName + "/remote" or "/local"; NameNotFoundException for any other interface. */
	public String getEjbJndiName(Class businessInterface) throws NameNotFoundException {
		if (remoteInterfaces.contains(businessInterface))
			return ejbName + "/remote";
		if (localInterfaces.contains(businessInterface))
			return ejbName + "/local";
		throw new NameNotFoundException(businessInterface.getName() + " is not a business interface of " + ejbName);
	}

	protected InitialContext getInitialContext() throws NamingException {
		return new InitialContext(ctxProperties);
	}

	/** The container's naming context: a subcontext ejb3-enc/jar/ejbName of the global namespace. */
	public synchronized Context getEnc() {
		if (enc == null) {
			try {
				enc = org.jboss.util.naming.Util.createSubcontext(getInitialContext(), "ejb3-enc/"
						+ deployment.getJarName() + "/" + ejbName);
			} catch (NamingException e) {
				throw new IllegalStateException("Cannot create the ENC of " + ejbName, e);
			}
		}
		return enc;
	}

	/** The annotation on the bean class, or null. */
	public <T extends Annotation> T getAnnotation(Class<T> annotationType) {
		return beanClass.getAnnotation(annotationType);
	}

	public <T extends Annotation> T getAnnotation(Class<T> annotationType, AccessibleObject member) {
		return member.getAnnotation(annotationType);
	}

	/** The method of the bean (or of a business interface) with the same hash, else the same name and parameters. */
	public MethodInfo getMethodInfo(Method method) {
		MethodInfo info = advisor.getMethodInfo(MethodHashing.methodHash(method));
		if (info == null) {
			try {
				info = advisor.getMethodInfo(MethodHashing.methodHash(
						beanClass.getMethod(method.getName(), method.getParameterTypes())));
			} catch (NoSuchMethodException e) {
				return null;
			}
		}
		return info;
	}

	/** The container an advisor belongs to. */
	public static EJBContainer getEJBContainer(Advisor advisor) {
		return ((ManagedObjectAdvisor) advisor).getContainer().getEJBContainer();
	}

	protected InterceptorInfoRepository getInterceptorRepository() {
		return deployment.getDeploymentUnit().getInterceptorInfoRepository();
	}

	/**
	 * Reads the interceptors of the bean: the classes the descriptor binds to it and its class-level
	 * @Interceptors.
	 */
	public void processMetadata() {
		metadataProcessed = true;
		List<Class<?>> classLevel = new ArrayList<Class<?>>();
		try {
			for (String name : getInterceptorRepository().getBoundInterceptors(ejbName))
				classLevel.add(classloader.loadClass(name));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Cannot load an interceptor of " + ejbName, e);
		}
		Interceptors annotation = beanClass.getAnnotation(Interceptors.class);
		if (annotation != null)
			classLevel.addAll(Arrays.<Class<?>> asList(annotation.value()));
		classInterceptors = classLevel;
	}

	/** The interceptor classes of the bean. */
	public List<Class<?>> getInterceptorClasses() {
		return Collections.unmodifiableList(classInterceptors);
	}

	/** A new bean instance (no-argument constructor). */
	public Object construct() {
		try {
			return beanClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new EJBException("Cannot create an instance of " + beanClass.getName(), e);
		}
	}

	/** A new bean context holding a new bean instance. */
	public abstract BeanContext<?> createBeanContext();

	/** Makes the context the current one of this thread, until popContext(). */
	public void pushContext(BeanContext<?> ctx) {
		currentContext.push(ctx);
	}

	/** Runs the container's injectors on the context. */
	public void injectBeanContext(BeanContext<?> ctx) {
		for (Injector injector : injectors)
			injector.inject(ctx);
	}

	/** Ends pushContext. */
	public void popContext() {
		currentContext.pop();
	}

	/** Runs the PostConstruct callbacks: the class-level interceptors', then the bean's. */
	public void invokePostConstruct(BeanContext<?> ctx, Object[] params) {
		invokeLifecycle(ctx, POST_CONSTRUCT);
	}

	/** Runs the PreDestroy callbacks: the class-level interceptors', then the bean's. */
	public void invokePreDestroy(BeanContext<?> ctx) {
		invokeLifecycle(ctx, PRE_DESTROY);
	}

	private void invokeLifecycle(BeanContext<?> ctx, String event) {
		List<Object> instances = new ArrayList<Object>();
		List<Method> methods = new ArrayList<Method>();
		for (Class<?> interceptorClass : classInterceptors) {
			for (Method method : getInterceptorRepository().getCallbacks(interceptorClass, event)) {
				instances.add(ctx.getInterceptorInstance(interceptorClass));
				methods.add(method);
			}
		}
		Object bean = ctx.getInstance();
		try {
			new InvocationContextImpl(bean, null, null, instances, methods,
					getInterceptorRepository().getCallbacks(bean.getClass(), event)).proceed();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new EJBException(event + " of " + ejbName + " failed", e);
		}
	}

	/**
	 * Calls the bean's @Init method whose parameter types are initParameterTypes (null: the one
	 * without parameters), if it has one.
	 */
	public void invokeInit(Object bean, Class[] initParameterTypes, Object[] initParameterValues) {
		Class<?>[] types = initParameterTypes == null ? new Class<?>[0] : initParameterTypes;
		for (Method method : bean.getClass().getMethods()) {
			if (method.isAnnotationPresent(Init.class) && Arrays.equals(method.getParameterTypes(), types)) {
				try {
					new InvocationContextImpl(bean, method, initParameterValues, Collections.emptyList(),
							Collections.<Method> emptyList(), null).proceed();
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new EJBException("Init of " + ejbName + " failed", e);
				}
				return;
			}
		}
	}

	/**
	 * Calls a bean method on the context's instance through the bean's javax.interceptor
	 * interceptors (their @AroundInvoke methods, in order).
	 */
	public Object invokeBean(BeanContext<?> ctx, Method method, Object[] args) throws Exception {
		List<Object> instances = new ArrayList<Object>();
		List<Method> methods = new ArrayList<Method>();
		for (Class<?> interceptorClass : classInterceptors) {
			for (Method aroundInvoke : getInterceptorRepository().getCallbacks(interceptorClass, AroundInvoke.class.getName())) {
				instances.add(ctx.getInterceptorInstance(interceptorClass));
				methods.add(aroundInvoke);
			}
		}
		return new InvocationContextImpl(ctx.getInstance(), method, args, instances, methods, null).proceed();
	}

	public synchronized void start() throws Exception {
		lockedStart();
	}

	public synchronized void stop() throws Exception {
		lockedStop();
	}

	/**
	 * Processes the metadata (once), fills the ENC through the ENC injectors and registers the
	 * container in Ejb3Registry.
	 */
	protected void lockedStart() throws Exception {
		if (!metadataProcessed)
			processMetadata();
		List<EncInjector> toRun;
		synchronized (encInjectors) {
			toRun = new ArrayList<EncInjector>(encInjectors.values());
		}
		for (EncInjector injector : toRun)
			injector.inject(this);
		Ejb3Registry.register(this);
		log.debug("Started " + objectName);
	}

	/** Unregisters the container. */
	protected void lockedStop() throws Exception {
		Ejb3Registry.unregister(this);
		log.debug("Stopped " + objectName);
	}

	@Override
	public String toString() {
		return getGUID();
	}
}
