/*
 * Runs a JBoss stateless session container that also serves adaptive components. During metadata
 * processing it adds three extra injection handlers and then parses the deployment's
 * META-INF/bpel.xml through BpelParse, which may install a TranManager here and push partner-link
 * names into the demands set. Bean contexts are built as StatelessACContext, which read the
 * component metadata and the transaction manager from this container. On start the dependency
 * policy's demands are folded into the same set.
 */
package org.bravevex.accontainer.stateless;

import java.lang.reflect.AccessibleObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.bravevex.accontainer.ACContainer;
import org.bravevex.accontainer.handler.AEJBHandler;
import org.bravevex.accontainer.handler.AcomponentHandler;
import org.bravevex.accontainer.handler.TransactionHandler;
import org.bravevex.accontainer.stateless.bpel.BpelParse;
import org.bravevex.acomponent.metadata.AcomponentMetaData;
import org.bravevex.duservice.transaction.TranManager;
import org.jboss.aop.Domain;
import org.jboss.beans.metadata.spi.DemandMetaData;
import org.jboss.ejb3.BeanContext;
import org.jboss.ejb3.Ejb3Deployment;
import org.jboss.ejb3.MCDependencyPolicy;
import org.jboss.ejb3.stateless.StatelessContainer;
import org.jboss.injection.InjectionHandler;
import org.jboss.injection.InjectionUtil;
import org.jboss.injection.Injector;
import org.jboss.logging.Logger;
import org.jboss.metadata.ejb.jboss.JBossSessionBeanMetaData;
import org.jboss.metadata.javaee.spec.Environment;

public class StatelessACContainer extends StatelessContainer implements ACContainer
{
   private static final Logger log = Logger.getLogger(StatelessACContainer.class);
   /**
    * Names of components this one depends on, filled both from the dependency policy (text before
    * the first slash) and from BPEL partner links; being a set, it holds each name once.
    */
   private Set<String> demands = new HashSet<String>();
   
   //当前Bean（Acomponent）的tranManager
   public TranManager tranManager;
   /**
    * Called by BpelTransactionHandler while bpel.xml is parsed in processMetadata, and a later
    * successful call replaces the earlier manager; contexts read it in their constructor, so a
    * context built while it is null gets no transaction.
    */
   public void setTranManager(TranManager tranManager)
   {
      this.tranManager = tranManager;
   }
   public TranManager getTranManager()
   {
      return tranManager;
   }
      
   /**
    * Read by StatelessACContext when it builds a component; for an annotated bean class it must be
    * set before a context is created, since the context calls getCfgmetadata() on it.
    */
   private AcomponentMetaData acomponentmetadata;
   
   public AcomponentMetaData getAcomponentmetadata()
   {
      return acomponentmetadata;
   }
   public void setAcomponentmetadata(AcomponentMetaData acomponentmetadata)
   {
      this.acomponentmetadata = acomponentmetadata;
   }
   public StatelessACContainer(ClassLoader cl, String beanClassName, String ejbName, 
         Domain domain, Hashtable ctxProperties, Ejb3Deployment deployment, 
         JBossSessionBeanMetaData beanMetaData) throws ClassNotFoundException
   {
      super(cl, beanClassName, ejbName, domain, ctxProperties, deployment, beanMetaData);
   }
   
   @Override
   public void processMetadata()
   {  
      super.processMetadata();
      
      // These handlers run after the standard ones from super.processMetadata(); each first reads
      // its part of the deployment XML, then all of them are applied to the bean class's
      // annotations.
      Collection<InjectionHandler<Environment>> handlers = new ArrayList<InjectionHandler<Environment>>();
      handlers.add(new AcomponentHandler());
      handlers.add(new TransactionHandler());
      handlers.add(new AEJBHandler());
      
      // The container's loader becomes the thread context loader so the handlers and the BPEL
      // parser resolve the deployment's classes and resources; the finally block restores the
      // caller's loader even if a handler throws.
      ClassLoader old = Thread.currentThread().getContextClassLoader();
      Thread.currentThread().setContextClassLoader(classloader);
      try
      {
         for (InjectionHandler<Environment> handler : handlers)
         {
            handler.loadXml(xml, this);
         }
         Map<AccessibleObject, Injector> tmp = InjectionUtil.processAnnotations(this, handlers, getBeanClass());
         injectors.addAll(tmp.values());
         // BpelParse reads bpel.xml through this static loader, so it must be assigned just before
         // parse; parsing may set tranManager and extend demands.
         BpelParse.classloader = this.classloader;
         BpelParse.parse(this);
      }
      finally
      {
         Thread.currentThread().setContextClassLoader(old);
      }
   }
   
   @Override
   public BeanContext<?> createBeanContext()
   {
      // construct() creates the bean instance; the new context wraps it and may build its
      // component and open a transaction.
      return new StatelessACContext(this, construct());
   }
    
   /**
    * 构件被部署时执行此方法
    */
   @Override
   protected void lockedStart() throws Exception
   {
      log.info("STARTED Stateless Adaptive Component: " + getBeanClass().getName() + " acName: " + ejbName);
      
      super.lockedStart();
      
      // Called for its side effect: it copies the policy's demands into the demands set after the
      // superclass start has run; the returned set is ignored here.
      getDemands();
      
   }
 
   public boolean hasConcurrentCalls()
   {
      // Any concurrentCalls value above zero in the invocation statistics counts as a call in
      // progress.
      if(getInvokeStats().concurrentCalls > 0)
         return true;
      return false;
   }
   public Set<String> getDemands()
   {
      //DependencyPolicy.getDemands() 获得外部（注入进来的和发现的）构件 demands
      MCDependencyPolicy policy = (MCDependencyPolicy)getDependencyPolicy(); //只能是MCDependencyPolicy
      // Only the part before the first slash is kept, so a demand printing as "Orders/local"
      // becomes "Orders"; a demand without a slash is kept whole.
      for(DemandMetaData dmd : policy.getDemands())
      {
         String demand = dmd.getDemand().toString().split("/")[0];
         if(!demands.contains(demand))
            demands.add(demand);
      }
      
      return demands;
   }
   public void addToDemands(Set<String> demands)
   {
      // Names the container already holds are removed from the caller's set before merging, so the
      // argument is changed in place and afterwards holds only the names that were new.
      demands.removeAll(this.demands);
      this.demands.addAll(demands);
   }
}
