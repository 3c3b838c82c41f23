/*
 * Cache factory that returns a new ACCache on every createCache call.
 */
package org.bravevex.accontainer.cache.simple;

import org.jboss.ejb3.cache.Ejb3CacheFactory;
import org.jboss.ejb3.cache.StatefulCache;

public class SimpleACCacheFactory implements Ejb3CacheFactory
{
   public StatefulCache createCache()
   {
      return new ACCache();
   }

}
