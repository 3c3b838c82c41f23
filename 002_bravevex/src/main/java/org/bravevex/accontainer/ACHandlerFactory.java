/*
 * Picks how handlers are built for a deployment by checking its two descriptor URLs. getInstance
 * returns an annotation-based factory when both are absent and a descriptor-based one otherwise.
 * createHandler then builds one handler per class file. The descriptor factory loads the
 * deployment metadata and initialises the interceptor repository with it in its constructor,
 * before any handler exists.
 */
package org.bravevex.accontainer;

import java.net.URL;

import javassist.bytecode.ClassFile;

import org.bravevex.accontainer.deployers.ACJBoss5Deployment;
import org.jboss.ejb3.interceptor.InterceptorInfoRepository;
import org.jboss.metadata.ejb.jboss.JBossMetaData;

/**
 * Adaptive component handler factory.
 */
public abstract class ACHandlerFactory
{
   public abstract ACHandler createHandler(ClassFile cf) throws Exception;
   public static ACHandlerFactory getInstance(ACJBoss5Deployment di) throws Exception
   {
      URL ddResource = di.getDeploymentUnit().getEjbJarXml();
      URL jbossDdResource = di.getDeploymentUnit().getJbossXml();

      // Both URLs must be null for the annotation path; either descriptor alone selects DDFactory.
      if (ddResource == null && jbossDdResource == null)
         return new AnnotationFactory(di);
      else
         return new DDFactory(di);
   }

   private static class DDFactory extends ACHandlerFactory
   {
      private JBossMetaData dd;

      private ACJBoss5Deployment di;

      public DDFactory(ACJBoss5Deployment di) throws Exception
      {
         this.di = di;
         this.dd = di.getMetaData();

         InterceptorInfoRepository repository = this.di.getDeploymentUnit().getInterceptorInfoRepository();
         // Done here so the repository holds the metadata before any handler is created; a failure
         // makes getInstance throw.
         repository.initialise(this.dd);
      }

      public ACHandler createHandler(ClassFile cf) throws Exception
      {
         return new ACDescriptorHandler(di, cf, dd);
      }
   }

   private static class AnnotationFactory extends ACHandlerFactory
   {
      private ACJBoss5Deployment di;

      public AnnotationFactory(ACJBoss5Deployment di) throws Exception
      {
         this.di = di;
      }

      public ACHandler createHandler(ClassFile cf) throws Exception
      {
         return new ACAnnotationHandler(di, cf);
      }
   }
}
