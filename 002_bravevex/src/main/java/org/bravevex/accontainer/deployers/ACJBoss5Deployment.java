package org.bravevex.accontainer.deployers;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javassist.bytecode.ClassFile;

import javax.naming.InitialContext;

import org.bravevex.accontainer.ACHandler;
import org.bravevex.accontainer.ACHandlerFactory;
import org.jboss.ejb3.Container;
import org.jboss.ejb3.DeploymentUnit;
import org.jboss.ejb3.Ejb3Deployment;
import org.jboss.logging.Logger;

/**
 * Deployment of a jar or class folder whose session beans run in adaptive containers. start()
 * reads every class of the unit, lets the handler of ACHandlerFactory build the containers of each
 * session bean, and starts them; stop() stops them.
 */
public class ACJBoss5Deployment extends Ejb3Deployment
{
   private static final Logger log = Logger.getLogger(ACJBoss5Deployment.class);

   /**
    * The unit's descriptors (ejb-jar.xml, jboss.xml), if any, give the deployment's metadata.
    */
   public ACJBoss5Deployment(DeploymentUnit unit) throws Exception
   {
      super(unit, unit.getMetaData());
   }

   /**
    * The containers get the JNDI environment of the InitialContext at deployment time.
    */
   protected void deploy() throws Exception
   {
      Hashtable ctxProperties = new InitialContext().getEnvironment();
      ACHandlerFactory factory = ACHandlerFactory.getInstance(this);
      for (URL classFile : getDeploymentUnit().getClassFiles())
      {
         ClassFile cf = readClassFile(classFile);
         ACHandler handler = factory.createHandler(cf);
         handler.setCtxProperties(ctxProperties);
         if (handler.isAcomponent())
         {
            for (Container container : handler.getContainers(cf, this))
            {
               log.debug("Adaptive container " + container.getObjectName() + " for " + cf.getName());
               addContainer(container);
            }
         }
         else if (handler.isJBossBeanType())
         {
            log.info(cf.getName() + " is no session bean; it is left to JBoss's own EJB3 deployer");
         }
      }
   }

   private static ClassFile readClassFile(URL classFile) throws IOException
   {
      InputStream in = classFile.openStream();
      try
      {
         return new ClassFile(new DataInputStream(new BufferedInputStream(in)));
      }
      finally
      {
         in.close();
      }
   }
}
