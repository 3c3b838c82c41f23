package org.bravevex.accontainer.cache.simple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.NoSuchEJBException;

import org.bravevex.accontainer.stateful.StatefulACContainer;
import org.bravevex.accontainer.stateful.StatefulACContext;
import org.jboss.ejb3.cache.StatefulCache;
import org.jboss.ejb3.stateful.StatefulBeanContext;
import org.jboss.ejb3.stateful.StatefulContainer;
import org.jboss.logging.Logger;

/**
 * In-memory session cache of a StatefulACContainer: the contexts of its sessions by session id.
 * Sessions stay until removed or until the cache stops; nothing is passivated.
 */
public class ACCache implements StatefulCache
{
   private static final Logger log = Logger.getLogger(ACCache.class);

   private final Map<Object, StatefulACContext> contexts = new ConcurrentHashMap<Object, StatefulACContext>();

   private StatefulACContainer container;

   private volatile boolean started;

   public void initialize(StatefulContainer container)
   {
      this.container = (StatefulACContainer) container;
   }

   public void start()
   {
      started = true;
   }

   /**
    * Drops every session without calling PreDestroy: a container stops for an update, and its
    * components' state has been handed over already.
    */
   public void stop()
   {
      started = false;
      contexts.clear();
   }

   public boolean isStarted()
   {
      return started;
   }

   /**
    * Builds a new session the way StatefulACContainer.intializeBean rebuilds one: a new context
    * (with a new session id) from the container, injected, then PostConstruct and the matching
    * Init method, then cached.
    */
   public StatefulBeanContext create(Class<?>[] initTypes, Object[] initValues)
   {
      StatefulACContext ctx = (StatefulACContext) container.createBeanContext();
      ctx.pushContainedIn();
      container.pushContext(ctx);
      try
      {
         container.injectBeanContext(ctx);
         ctx.initialiseInterceptorInstances();
      }
      finally
      {
         container.popContext();
         ctx.popContainedIn();
      }
      container.invokePostConstruct(ctx, initValues);
      container.invokeInit(ctx.getInstance(), initTypes, initValues);
      add(ctx);
      log.debug("Created session " + ctx.getId() + " of " + container.getEjbName());
      return ctx;
   }

   /**
    * Caches a context under its id, replacing a context cached under the same id.
    */
   public void add(StatefulACContext ctx)
   {
      contexts.put(ctx.getId(), ctx);
   }

   public StatefulBeanContext get(Object key) throws NoSuchEJBException
   {
      StatefulACContext ctx = key == null ? null : contexts.get(key);
      if (ctx == null)
         throw new NoSuchEJBException("Could not find stateful bean: " + key);
      return ctx;
   }

   /**
    * Takes the session out of the cache, marks it removed and runs its PreDestroy callbacks.
    */
   public void remove(Object key)
   {
      StatefulACContext ctx = key == null ? null : contexts.remove(key);
      if (ctx == null)
         throw new NoSuchEJBException("Could not find stateful bean: " + key);
      ctx.setRemoved(true);
      container.invokePreDestroy(ctx);
   }
}
