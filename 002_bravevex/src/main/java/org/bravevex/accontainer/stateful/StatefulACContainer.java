/*
 * Hosts stateful adaptive components on top of the JBoss stateful session container.
 * processMetadata adds three injection handlers beyond the superclass set. lockedStart starts the
 * superclass and an ACCache, records the names of demanded dependencies, and then pulls bean state
 * from the DU server, rebuilding each bean through intializeBean. dynamicInvoke serves remote
 * stateful calls: it waits while the state flag is false, routes home and EJBObject methods to
 * their own handlers, and for business methods creates or resolves the session, asking the DU
 * server for a session it lacks before invoking. Contexts register their Acomponent in the shared
 * acomponents table, keyed by session id.
 */
package org.bravevex.accontainer.stateful;

import java.io.Serializable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.NoSuchEJBException;
import javax.naming.NamingException;

import org.bravevex.accontainer.ACContainer;
import org.bravevex.accontainer.cache.simple.ACCache;
import org.bravevex.accontainer.handler.AEJBHandler;
import org.bravevex.accontainer.handler.AcomponentHandler;
import org.bravevex.accontainer.handler.TransactionHandler;
import org.bravevex.acomponent.api.Acomponent;
import org.bravevex.acomponent.metadata.AcomponentMetaData;
import org.bravevex.duservice.DUServiceUtil;
import org.bravevex.duservice.transaction.TranManager;
import org.jboss.aop.Advisor;
import org.jboss.aop.Domain;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.InvocationResponse;
import org.jboss.aop.util.PayloadKey;
import org.jboss.beans.metadata.spi.DemandMetaData;
import org.jboss.ejb3.BeanContext;
import org.jboss.ejb3.Ejb3Deployment;
import org.jboss.ejb3.MCDependencyPolicy;
import org.jboss.ejb3.annotation.CacheConfig;
import org.jboss.ejb3.aop.BeanContainer;
import org.jboss.ejb3.cache.CacheFactoryRegistry;
import org.jboss.ejb3.cache.Ejb3CacheFactory;
import org.jboss.ejb3.common.lang.SerializableMethod;
import org.jboss.ejb3.interceptors.container.ManagedObjectAdvisor;
import org.jboss.ejb3.proxy.impl.invocation.StatefulRemoteInvocation;
import org.jboss.ejb3.stateful.StatefulContainer;
import org.jboss.ejb3.stateful.StatefulContainerInvocation;
import org.jboss.injection.InjectionHandler;
import org.jboss.injection.InjectionUtil;
import org.jboss.injection.Injector;
import org.jboss.logging.Logger;
import org.jboss.metadata.ejb.jboss.JBossSessionBeanMetaData;
import org.jboss.metadata.javaee.spec.Environment;

/**
 * Stateful-Session-based AdaptiveComponent Container
 * 
 */
public class StatefulACContainer extends StatefulContainer implements ACContainer{

    private static final Logger log = Logger.getLogger(StatefulACContainer.class);
    /**
     * Gate for dynamicInvoke: while false, incoming calls sleep in one-second steps until it turns
     * true again. It is volatile, so a setState from another thread is seen by callers that are
     * waiting.
     */
    private volatile boolean state = true;
	public boolean isState() {
		return this.state;
	}
	public void setState(boolean state) {
		this.state = state;
	}
	
	/**
	 * Metadata handed to the Acomponent factory each time a StatefulACContext is built for a bean
	 * class marked AcomponentInfo.
	 */
	private AcomponentMetaData acomponentmetadata;

	public AcomponentMetaData getAcomponentmetadata() {
		return acomponentmetadata;
	}
	public void setAcomponentmetadata(AcomponentMetaData acomponentmetadata) {
		this.acomponentmetadata = acomponentmetadata;
	}
	
	/**
	 * Session id to Acomponent table, filled by StatefulACContext constructors and re-keyed by its
	 * setID. Being a Hashtable, single puts and removes are synchronized.
	 */
	private Hashtable<Object,Acomponent> acomponents;

	public Hashtable<Object,Acomponent> getAcomponents() {
		return acomponents;
	}
	public void setAcomponents(Hashtable<Object,Acomponent> acomponents) {
		this.acomponents = acomponents;
	}

	public void setTranManager(TranManager tranManager) {
		this.tranManager = tranManager;
	}

	public TranManager getTranManager() {
		return tranManager;
	}

	/**
	 * Public, and also exposed through the accessors above. When it is null, new contexts skip
	 * creating a transaction entry.
	 */
	public TranManager tranManager;
	
	/**
	 * Dependency names gathered by getDemands and addToDemands. Being a set, repeated names
	 * collapse, and nothing here ever removes from it.
	 */
	private Set<String> demands = new HashSet<String>();
    
    /** 
     * Returns a MC container from a JBossAOP dispatcher
     */
    @SuppressWarnings("unchecked")
    public static <C extends StatefulACContainer> C getACContainer(Advisor advisor)
    {
       // Walks from the advisor to its BeanContainer and then to the EJB container. A cast failure
       // anywhere along the way is rethrown with the advisor appended to the message. The
       // unchecked cast to C is not checked at this point.
       try
       {
          return (C) ((BeanContainer) ((ManagedObjectAdvisor) advisor).getContainer())
                .getEJBContainer();
       }
       catch (ClassCastException e)
       {
          throw new ClassCastException(e.getMessage() + " using " + advisor);
       }
    }

    @Override
    public void processMetadata() 
    {
       // Superclass processing runs first, so the injectors found below are added after the
       // standard ones.
       super.processMetadata();
       
 
       // Checked deployers
       Collection<InjectionHandler<Environment>> handlers = 
          new ArrayList<InjectionHandler<Environment>>();
       // XML for all three handlers is loaded before any annotations are scanned.
       handlers.add(new AcomponentHandler());
       handlers.add(new TransactionHandler());
       handlers.add(new AEJBHandler());
       
       // Set the classloader for loading XMLs
       ClassLoader old = Thread.currentThread().getContextClassLoader();
       // XML and annotation classes must resolve through the container's class loader. The
       // caller's loader is restored in the finally even if loading fails.
       Thread.currentThread().setContextClassLoader(classloader);

       try
       {
          // Do XML deployer first
          for (InjectionHandler<Environment> handler : handlers)
             handler.loadXml(xml, this);

          // Scan Annotations
          Map<AccessibleObject, Injector> tmp = 
             InjectionUtil.processAnnotations(this, handlers, getBeanClass());
          // Only the injectors are kept; the map's keys, the annotated members, are dropped.
          injectors.addAll(tmp.values());
       }
       finally
       {
          // Reset the CL
          Thread.currentThread().setContextClassLoader(old);
       }
    }
    
    public StatefulACContainer(ClassLoader cl, String beanClassName, String ejbName, Domain domain,
          Hashtable ctxProperties, Ejb3Deployment deployment, JBossSessionBeanMetaData beanMetaData) 
          throws ClassNotFoundException
    {
       super(cl, beanClassName, ejbName, domain, ctxProperties, deployment, beanMetaData);
       // Created after the superclass constructor so that StatefulACContext constructors, which
       // register into it, find a table.
       acomponents=new Hashtable<Object,Acomponent>();
   	   
    }
 
    public BeanContext<?> createBeanContext()
    {
       // Every context this container makes is a StatefulACContext, so each new bean instance gets
       // the Acomponent wrapping.
       return new StatefulACContext(this, construct());
    }

    protected void createAndStartCache() throws Exception
    {
       // (re)create cache
       if (cache == null || cache.isStarted() == false)
       {
          // Runs only when there is no cache or it is not started, so a running cache is kept. The
          // factory is looked up under the name ACCache, the type intializeBean casts getCache()
          // to.
          CacheFactoryRegistry registry = getCacheFactoryRegistry();
          Ejb3CacheFactory factory = registry.getCacheFactory("ACCache");
          cache = factory.createCache();
          // The cache is tied to this container before it starts.
          cache.initialize(this);
          cache.start(); 
       }
    }
    
    public CacheFactoryRegistry getACCacheFactoryRegistry()
    {
       // Returns the deployment's registry; createAndStartCache uses getCacheFactoryRegistry
       // instead.
       return this.getDeployment().getCacheFactoryRegistry();
    }
    
    @Override
	protected void lockedStart() throws Exception {
		log.info("STARTED Stateful Adaptive Component: " + getBeanClass().getName() + " acName: " + ejbName);
		// If either the superclass start or the cache start throws, the container is stopped and
		// the original exception is rethrown. A failure while stopping is only logged at debug, so
		// it does not hide the first one.
		try {
			super.lockedStart();
			createAndStartCache();
		} catch (Exception e) {
			try {
				this.lockedStop();
			} catch (Exception ignore) {
				log.debug("Failed to cleanup after start() failure", ignore);
			}
			throw e;
		}
		// Demand collection and state transfer run only after a successful start, since
		// transferState adds beans to the cache created above. The returned set is not used here.
		getDemands();

		transferState();
	}
    
	public void transferState() {
		try {
			// Asks the DU server for this container's bean states as an id-to-bean table. Each
			// entry is rebuilt as a local bean under the same id, and a null table means there is
			// nothing to transfer.
			Hashtable beans = DUServiceUtil.getDuServer().transferState(this);
			if (beans == null)
				return;
			Iterator it = beans.keySet().iterator();
			while (it.hasNext()) {
				Object key = it.next();
				Object bean = beans.get(key);
				intializeBean(bean, key);
			}
		} catch (NamingException e) {
			// A NamingException is printed and swallowed, so lockedStart still completes without
			// the transferred beans.
			e.printStackTrace();
		}
	}
    @Override
    public void lockedStop() throws Exception 
    {    	  
       super.lockedStop();
    }
    
    /**
     * Rebuilds a bean from an existing instance rather than constructing one. It wraps the
     * instance in a context, gives it the supplied id, injects, runs PostConstruct and Init, then
     * puts it in the ACCache. It is used for transferred state at start and for sessions found
     * through the DU server in dynamicInvoke.
     */
    public void intializeBean(Object instance, Object id) {
		// Build a context around the given instance and id.
		StatefulACContext bean = new StatefulACContext(this, instance);
		// setID also moves the context's Acomponent entry from the id assigned in the constructor
		// to this one.
		bean.setID(id);

		// Replication-as-passivation follows the bean's CacheConfig annotation only when one is
		// present; otherwise the context keeps its default.
		CacheConfig config = (CacheConfig) this
				.getAnnotation(CacheConfig.class);
		if (config != null) {
			bean.setReplicationIsPassivation(config
					.replicationIsPassivation());
		}

		// Push the bean
		bean = (StatefulACContext) bean.pushContainedIn();
		// The context and contained-in pushes bracket injection and interceptor setup. They are
		// popped in reverse order in the finally even when injection throws.
		this.pushContext(bean);

		try {
			// Inject
			this.injectBeanContext(bean);
			bean.initialiseInterceptorInstances();
		} finally {
			this.popContext();
			bean.popContainedIn();
		}

		// Invoke lifecycles
		this.invokePostConstruct(bean, null);
		// Lifecycle callbacks run after injection, so they see injected fields. The bean is cached
		// only after they return, so a failing callback leaves nothing cached.
		this.invokeInit(bean.getInstance(), null, null);

		ACCache cache = (ACCache) getCache();
		cache.add(bean);
	}
    
    /**
     * Entry point for remote stateful calls. A Throwable raised inside the inner try is returned
     * as a marshalled exception response rather than thrown. Failures before it, such as a failed
     * cast or method lookup, propagate to the caller.
     */
    public InvocationResponse dynamicInvoke(Invocation invocation) throws Throwable
    {
    	// Blocks the caller while the container is switched off, polling once a second with no
    	// timeout.
    	while(isState() == false){
			Thread.sleep(1000L);
		}
        long start = System.currentTimeMillis();
        StatefulContainerInvocation newSi = null;
        InvocationResponse response = null;
        Serializable sessionId = null;
        // Saved so the outer finally can restore the caller's loader.
        ClassLoader originalLoader = Thread.currentThread().getContextClassLoader();
        // Invocations run in the container CL
        Thread.currentThread().setContextClassLoader(this.getClassloader());
        try
        {
           assert invocation instanceof StatefulRemoteInvocation : StatefulACContainer.class
                 .getName()
                 + ".dynamicInoke supports only "
                 + StatefulRemoteInvocation.class.getSimpleName()
                 + ", but has been passed: "
                 + invocation;  
           StatefulRemoteInvocation si = (StatefulRemoteInvocation) invocation;

           // Obtain SFSB method being called 
           long methodHash = si.getMethodHash();

           log.debug("Received dynamic invocation for method with hash: " + methodHash);

           // Obtain the MethodInfo
           Advisor advisor = this.getAdvisor();
           // The method hash sent by the client selects the MethodInfo of the advised method.
           MethodInfo info = advisor.getMethodInfo(methodHash);
           Method unadvisedMethod = info.getMethod();
           SerializableMethod unadvisedMethodSerializable = new SerializableMethod(unadvisedMethod);

           // Get the real invoked method
           Object objInvokedMethod = si.getMetaData("SessionInvocation", "InvokedMethod");
           assert objInvokedMethod != null : "Invoked Method must be set on invocation metadata";
           assert objInvokedMethod instanceof SerializableMethod : "Invoked Method set on invocation metadata "
                 + "is not of type "
                 + SerializableMethod.class.getName()
                 + ", instead: "
                 + objInvokedMethod;
           // After these checks the method is pushed onto the shared invokedMethod stack; the
           // outer finally pops it.
           SerializableMethod invokedMethod = (SerializableMethod) objInvokedMethod;
           // Put on the (Serializable) Method which is really being called
           StatefulACContainer.invokedMethod.push(invokedMethod); 

           try
           {
              // callIn here is paired with callOut in the finally below, whichever path the call
              // takes.
              invokeStats.callIn();

              // Receive session Id
              Object objSessionId = si.getMetaData("SFSBInvocation", "SessionID");
              // A call without a SessionID starts a new session further down; a call with one
              // targets that session.
              if (objSessionId != null)
              {
                 assert objSessionId instanceof Serializable : "Session IDs must be "
                       + Serializable.class.getSimpleName();
                 sessionId = (Serializable) objSessionId;
              }

              // If a home method is being called, handle accordingly
              if (info != null && unadvisedMethod != null
                    && isHomeMethod(unadvisedMethodSerializable))
              {
                 // Home and EJBObject methods go to their own handlers and skip the session
                 // lookup, caching and NEW_ID attachment below.
                 response = invokeHomeMethod(info, si);
              }
              else
                 // If an EJBObject method is being called, handle accordingly
                 if (info != null && unadvisedMethod != null
                       && isEjbObjectMethod(unadvisedMethodSerializable))
                 {
                    response = invokeEJBObjectMethod(invokedMethod, si);
                 }
                 else
                 { 
                    // A bridge method is swapped for its non-bridge target and that method's
                    // MethodInfo, so the invocation runs against the real business method.
                    if (unadvisedMethod.isBridge())
                    {
                       unadvisedMethod = getNonBridgeMethod(unadvisedMethod);
                       info = super.getMethodInfo(unadvisedMethod);
                    }

                    // When the client sent no id, the cache creates a fresh context and its id
                    // becomes this session's id, which returns to the client as NEW_ID.
                    if (sessionId == null)
                    {
                       // Obtain new id from cache
                       StatefulACContext ctx = (StatefulACContext) this.getCache().create(null, null);
                       // Get the ID and validate
                       Object objNewId = ctx.getId();
                       assert objNewId instanceof Serializable : "Obtained new Session ID from cache, "
                             + objNewId
                             + ", which is not "
                             + Serializable.class.getSimpleName();
                       sessionId = (Serializable) objNewId;
                    }
 
                    // Create a new StatefulContainerInvocation based on
                    // the incoming SFSB invocation
                    newSi = new StatefulContainerInvocation(info, sessionId);
                    // The new container invocation carries the client's arguments and metadata,
                    // plus the invoked method under the SessionInvocation category that the
                    // asserts above read.
                    newSi.setArguments(si.getArguments());
                    newSi.setMetaData(si.getMetaData());
                    // Put on the metadata the *method being invoked*
                    newSi.getMetaData().addMetaData("SessionInvocation", // Category
                          "InvokedMethod", // Key
                          invokedMethod, // Value
                          PayloadKey.AS_IS); // Metadata PayloadKey

                    // Validate Session ID
                    try
                    {
                       // Used only to check presence: a miss raises NoSuchEJBException, which is
                       // handled by pulling the session from the DU server.
                       this.getCache().get(sessionId);
                    }
                    catch (NoSuchEJBException nsee)
                    {
                       // this container does not has the needed session bean instance,will find it from other servers..
                       log.info("Could not find stateful bean from local container!!!!");
                       // Asks the DU server for this session's bean. If one is found, it is
                       // rebuilt here under the same session id before the call proceeds;
                       // otherwise the client gets a NoSuchEJB exception naming the invoked class.
                       Object res = DUServiceUtil.getDuServer().searchBean(this, sessionId);
                       if (res == null)
                       {
                          // Throw an exception as a *client* response
                          throw constructProperNoSuchEjbException(nsee, invokedMethod
                                  .getActualClassName());
                       } else
                       {
                          log.info("find out the state.now,use it to intialize the new bean...");
                          intializeBean(res,sessionId);
                       }
                    }

                    // Invoke
                    Object returnValue = null;
                    // Runs the interceptor chain down to the bean of this session.
                    returnValue = newSi.invokeNext();

                    // The session id is attached as NEW_ID to every business response, whether the
                    // id was new or sent by the client.
                    response = this.marshallResponse(invocation, returnValue,
                          newSi.getResponseContextInfo());

                    // Add the new id as metadata
                    response.addAttachment("NEW_ID", sessionId);
                    
                 }
           }
           catch (Throwable t)
           {
              // Any failure, including the constructed NoSuchEJB exception, becomes the response.
              // A response context is only available once newSi was created.
              Throwable exception = t;
              Map<Object, Object> responseContext = null;
              if (newSi != null)
              {
                 responseContext = newSi.getResponseContextInfo();
              }
              response = this.marshallException(invocation, exception, responseContext);
              return response;
           }
           finally
           {

              // Elapsed milliseconds are recorded per method, and only when a method was resolved.
              // After a bridge swap, this is the non-bridge method.
              if (unadvisedMethod != null)
              {
                 // Atomic stats update
                 long end = System.currentTimeMillis();
                 long elapsed = end - start;
                 invokeStats.updateStats(unadvisedMethod, elapsed);
              }
              invokeStats.callOut();
           }
           return response;
        }
        finally
        {
           // Remove the "current method" set at the start of the method
           StatefulACContainer.invokedMethod.pop();

           // unset the context classloader
           Thread.currentThread().setContextClassLoader(originalLoader);


        }
 
    }
    
	/**
	 * True while the invocation statistics report at least one concurrent call.
	 */
	public boolean hasConcurrentCalls() {
		if (this.getInvokeStats().concurrentCalls > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Adds the first path segment of each dependency-policy demand to the set; for example, a
	 * demand printed as app/Service/remote contributes app. It returns the live set, so callers
	 * see later additions.
	 */
	public Set<String> getDemands() {
		MCDependencyPolicy policy = (MCDependencyPolicy) this.getDependencyPolicy();
		Iterator iter = policy.getDemands().iterator();
		while (iter.hasNext()) {
			DemandMetaData dmd = (DemandMetaData) iter.next();
			String demand = dmd.getDemand().toString().split("/")[0];
			demands.add(demand);
		}
		return this.demands;
	}
	
	/**
	 * Merges names from elsewhere into the same set getDemands fills; names already present are
	 * ignored.
	 */
	public void addToDemands(Set<String> demands) {
		this.demands.addAll(demands);
	}
}
