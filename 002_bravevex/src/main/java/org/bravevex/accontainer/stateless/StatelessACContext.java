/*
 * Bean context for StatelessACContainer: besides holding the bean instance, it builds an adaptive
 * component around the bean when its class carries @AcomponentInfo, and opens a transaction for
 * the bean when the container has a TranManager.
 */
package org.bravevex.accontainer.stateless;

import org.bravevex.acomponent.annotation.AcomponentInfo;
import org.bravevex.acomponent.api.Acomponent;
import org.bravevex.acomponent.api.factory.AcomponentFactory;
import org.bravevex.acomponent.factory.AcomponentFactoryImpl;
import org.bravevex.duservice.transaction.TranManager;
import org.jboss.ejb3.stateless.StatelessBeanContext;
import org.jboss.logging.Logger;

public class StatelessACContext extends StatelessBeanContext
{
   private static final long serialVersionUID = -102470788178912606L;
   private static final Logger log = Logger.getLogger(StatelessACContext.class);
   
   protected StatelessACContainer accontainer;
   
   private Acomponent acomponent;
   public Acomponent getAcomponent()
   {
      return acomponent;
   }
   public void setAcomponent(Acomponent acomponent)
   {
      this.acomponent = acomponent;
   }
   
   protected StatelessACContext(StatelessACContainer container,Object bean)
   {
      super(container,bean);
      // Only bean classes annotated with AcomponentInfo get a component; for any other class the
      // acomponent field stays null.
      if (container instanceof StatelessACContainer && container.getBeanClass().isAnnotationPresent(AcomponentInfo.class))
      {
         accontainer = (StatelessACContainer)container;
         AcomponentFactory acomponentfactory = new AcomponentFactoryImpl();
         //构件外部依赖对象
         Object[] externalobjects = new Object[10];
         // Of the ten slots, only the first two are filled, with the container and this context;
         // the rest stay null, and this context's acomponent field is still unset while the
         // factory runs.
         externalobjects[0] = accontainer;
         externalobjects[1] = this;
         log.debug("StatelessACContainer:  开始创建构件---------");
         acomponent = acomponentfactory.newInstance(container.getAcomponentmetadata(), container.getBeanClass(), externalobjects);
         log.info("StatelessACContainer:  成功创建构件---------ClassName = " + container.getBeanClass());
         log.debug("StatelessACContainer:  构件包含控制器(" + container.getAcomponentmetadata().getCfgmetadata().keySet() + ")");
         
         // The bean instance becomes the component's content only after the factory returns.
         acomponent.setContent(bean);
         log.debug("构件content类型为： " + bean.getClass());
      }
      
      TranManager tranManager = container.getTranManager();
      if(tranManager != null)
      {
    	  // createTran is called once per context, with the bean's toString() text as its
    	  // argument.
    	  String object = bean.toString();
		  tranManager.createTran(object);
      }
   }  
}
