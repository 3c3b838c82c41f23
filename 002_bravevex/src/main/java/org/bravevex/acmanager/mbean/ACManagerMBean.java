/*
 * Management interface exposed by ACManager, listing the manager accessors and the replace, rebind
 * and remote address operations.
 */
package org.bravevex.acmanager.mbean;

import javax.management.ObjectName;

import org.bravevex.acmanager.mcbean.ACManagerInterface;
import org.jboss.mx.util.ObjectNameFactory;
import org.jboss.system.ServiceMBean;

public interface ACManagerMBean extends ServiceMBean {
    /**
     * Fixed JMX name, created once when the interface is loaded, for registering and looking up
     * the service.
     */
    static final ObjectName OBJECT_NAME =ObjectNameFactory.create("org.bravevex.acmanager:service=ACManager");
    
    public ACManagerInterface getManager();    
	public void setManager(ACManagerInterface manager) ;
	public boolean deactivateEJBForReplace(String ejbname);
	public void rebindEJB(String targetJndiName, String candidateJndiName);
	public void addRemoteIP(String ip);
}//end ACManagerMBean
