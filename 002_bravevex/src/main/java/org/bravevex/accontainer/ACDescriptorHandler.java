package org.bravevex.accontainer;

import java.util.ArrayList;
import java.util.List;

import javassist.bytecode.ClassFile;

import org.bravevex.accontainer.deployers.ACJBoss5Deployment;
import org.jboss.ejb3.Container;
import org.jboss.metadata.ejb.jboss.JBossEnterpriseBeanMetaData;
import org.jboss.metadata.ejb.jboss.JBossMetaData;
import org.jboss.metadata.ejb.jboss.JBossSessionBeanMetaData;
import org.jboss.metadata.ejb.spec.SessionType;

/**
 * Builds the adaptive containers of a class from the deployment's descriptors (ejb-jar.xml,
 * jboss.xml): one per session bean whose ejb-class is the class. A descriptor entry without
 * ejb-class completes the annotated bean of the same ejb-name; a class the descriptors do not
 * name is handled from its annotations alone. A bean's session type comes from the descriptor,
 * else from the annotation; its interceptor domain from aop-domain-name, else from @AspectDomain,
 * else "Stateful Bean" / "Stateless Bean".
 */
public class ACDescriptorHandler extends ACAnnotationHandler
{
   private JBossMetaData dd;

   public ACDescriptorHandler(ACJBoss5Deployment di, ClassFile cf, JBossMetaData dd)
   {
      super(di, cf);
      this.dd = dd;
   }

   /**
    * The session beans of the descriptors that describe this class.
    */
   private List<JBossSessionBeanMetaData> getSessionBeans()
   {
      List<JBossSessionBeanMetaData> beans = new ArrayList<JBossSessionBeanMetaData>();
      for (JBossEnterpriseBeanMetaData bean : getBeans())
         if (bean instanceof JBossSessionBeanMetaData)
            beans.add((JBossSessionBeanMetaData) bean);
      return beans;
   }

   private List<JBossEnterpriseBeanMetaData> getBeans()
   {
      List<JBossEnterpriseBeanMetaData> beans = new ArrayList<JBossEnterpriseBeanMetaData>();
      if (dd == null || dd.getEnterpriseBeans() == null)
         return beans;
      for (JBossEnterpriseBeanMetaData bean : dd.getEnterpriseBeans())
      {
         if (bean.getEjbClass() != null ? bean.getEjbClass().equals(cf.getName())
               : super.isAcomponent() && bean.getEjbName().equals(getEjbName()))
            beans.add(bean);
      }
      return beans;
   }

   public boolean isAcomponent()
   {
      return !getSessionBeans().isEmpty() || super.isAcomponent();
   }

   public boolean isJBossBeanType()
   {
      List<JBossEnterpriseBeanMetaData> beans = getBeans();
      for (JBossEnterpriseBeanMetaData bean : beans)
         if (bean.isMessageDriven())
            return true;
      return beans.isEmpty() && super.isJBossBeanType();
   }

   public List<Container> getContainers(ClassFile cf, ACJBoss5Deployment di) throws Exception
   {
      List<JBossSessionBeanMetaData> beans = getSessionBeans();
      if (beans.isEmpty())
         return super.getContainers(cf, di);

      List<Container> containers = new ArrayList<Container>();
      for (JBossSessionBeanMetaData bean : beans)
      {
         if (bean.getEjbClass() == null)
            bean.setEjbClass(cf.getName());
         if (bean.getSessionType() == null)
            bean.setSessionType(isStateful() ? SessionType.Stateful : SessionType.Stateless);
         boolean stateful = bean.getSessionType() == SessionType.Stateful;
         String domainName = bean.getAopDomainName();
         if (domainName == null)
            domainName = ACUtil.getAspectDomain(visible, stateful ? STATEFUL_DOMAIN : STATELESS_DOMAIN);
         containers.add(createContainer(stateful, domainName, bean, di));
      }
      return containers;
   }
}
