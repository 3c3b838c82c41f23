package org.bravevex.accontainer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ClassFile;
import javassist.bytecode.annotation.Annotation;
import javassist.bytecode.annotation.StringMemberValue;

import javax.ejb.MessageDriven;
import javax.ejb.Stateful;
import javax.ejb.Stateless;

import org.bravevex.accontainer.deployers.ACJBoss5Deployment;
import org.bravevex.accontainer.stateful.StatefulACContainer;
import org.bravevex.accontainer.stateless.StatelessACContainer;
import org.jboss.aop.Domain;
import org.jboss.ejb3.Container;
import org.jboss.logging.Logger;
import org.jboss.metadata.ejb.jboss.JBossSessionBeanMetaData;
import org.jboss.metadata.ejb.spec.SessionType;

/**
 * Builds the adaptive containers of a class from its annotations: a StatefulACContainer for a
 * class annotated @Stateful, a StatelessACContainer for one annotated @Stateless. The bean's name
 * is the annotation's name, else the unqualified class name; its interceptor domain is the one
 * named by @AspectDomain, else "Stateful Bean" / "Stateless Bean".
 */
public class ACAnnotationHandler implements ACHandler
{
   private static final Logger log = Logger.getLogger(ACAnnotationHandler.class);

   public static final String STATEFUL_DOMAIN = "Stateful Bean";

   public static final String STATELESS_DOMAIN = "Stateless Bean";

   protected ACJBoss5Deployment di;

   protected ClassFile cf;

   /**
    * The runtime-visible annotations of the class; null when it has none.
    */
   protected AnnotationsAttribute visible;

   protected Hashtable ctxProperties;

   public ACAnnotationHandler(ACJBoss5Deployment di, ClassFile cf)
   {
      this.di = di;
      this.cf = cf;
      this.visible = (AnnotationsAttribute) cf.getAttribute(AnnotationsAttribute.visibleTag);
   }

   public void setCtxProperties(Hashtable ctxProperties)
   {
      this.ctxProperties = ctxProperties;
   }

   /**
    * True for a session bean class (@Stateful or @Stateless).
    */
   public boolean isAcomponent()
   {
      return visible != null && ACUtil.isAdaptiveSession(visible);
   }

   /**
    * True for a message-driven bean class: a bean type JBoss runs itself, with no adaptive
    * container.
    */
   public boolean isJBossBeanType()
   {
      return visible != null && visible.getAnnotation(MessageDriven.class.getName()) != null;
   }

   protected boolean isStateful()
   {
      return visible != null && visible.getAnnotation(Stateful.class.getName()) != null;
   }

   /**
    * The name member of @Stateful / @Stateless, else the class name without its package.
    */
   protected String getEjbName()
   {
      Annotation session = visible.getAnnotation(isStateful() ? Stateful.class.getName() : Stateless.class.getName());
      StringMemberValue name = session == null ? null : (StringMemberValue) session.getMemberValue("name");
      if (name != null && name.getValue().length() > 0)
         return name.getValue();
      String className = cf.getName();
      return className.substring(className.lastIndexOf('.') + 1);
   }

   public List<Container> getContainers(ClassFile cf, ACJBoss5Deployment di) throws Exception
   {
      List<Container> containers = new ArrayList<Container>();
      if (!isAcomponent())
         return containers;

      boolean stateful = isStateful();
      JBossSessionBeanMetaData beanMetaData = new JBossSessionBeanMetaData();
      beanMetaData.setEjbName(getEjbName());
      beanMetaData.setEjbClass(cf.getName());
      beanMetaData.setSessionType(stateful ? SessionType.Stateful : SessionType.Stateless);

      String domainName = ACUtil.getAspectDomain(visible, stateful ? STATEFUL_DOMAIN : STATELESS_DOMAIN);
      containers.add(createContainer(stateful, domainName, beanMetaData, di));
      return containers;
   }

   /**
    * The adaptive container of one session bean, on the deployment's class loader.
    */
   protected Container createContainer(boolean stateful, String domainName, JBossSessionBeanMetaData beanMetaData,
         ACJBoss5Deployment di) throws ClassNotFoundException
   {
      ClassLoader cl = di.getDeploymentUnit().getClassLoader();
      Domain domain = Domain.getDomain(domainName);
      log.debug("Creating " + (stateful ? "stateful" : "stateless") + " adaptive container " + beanMetaData.getEjbName()
            + " for " + beanMetaData.getEjbClass() + " in domain " + domainName);
      if (stateful)
         return new StatefulACContainer(cl, beanMetaData.getEjbClass(), beanMetaData.getEjbName(), domain, ctxProperties,
               di, beanMetaData);
      return new StatelessACContainer(cl, beanMetaData.getEjbClass(), beanMetaData.getEjbName(), domain, ctxProperties,
            di, beanMetaData);
   }
}
