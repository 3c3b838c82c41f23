/*
 * Declares what a component container exposes: its metadata, business interfaces, names,
 * transaction manager, and a set of demand strings that callers can read and extend.
 */
package org.bravevex.accontainer;

import java.util.List;
import java.util.Set;

import javax.management.ObjectName;
import javax.naming.NameNotFoundException;

import org.bravevex.acomponent.metadata.AcomponentMetaData;
import org.bravevex.duservice.transaction.TranManager;

public interface ACContainer
{
   void setAcomponentmetadata(AcomponentMetaData asmd);
   boolean hasConcurrentCalls();
   List<Class<?>> getBusinessInterfaces();
   String getEjbName();
   /**
    * Declared to throw NameNotFoundException when resolving the name for the given interface.
    */
   String getEjbJndiName(Class businessInterface) throws NameNotFoundException;
   ObjectName getObjectName();
   void setTranManager(TranManager tranManager);
   TranManager getTranManager();
   Set<String> getDemands();
   void addToDemands(Set<String> demands);
}
