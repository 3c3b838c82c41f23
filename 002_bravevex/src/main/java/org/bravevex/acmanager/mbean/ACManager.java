/*
 * JMX service bean that forwards every management operation to an ACManagerInterface given through
 * setManager. The manager must be set before any operation is invoked, since each call
 * dereferences it directly.
 */
package org.bravevex.acmanager.mbean;

import org.bravevex.acmanager.mcbean.ACManagerInterface;
import org.jboss.system.ServiceMBeanSupport;

public class ACManager extends ServiceMBeanSupport implements ACManagerMBean {
	/**
	 * Delegate receiving every call; stays null until setManager runs.
	 */
	private ACManagerInterface manager;
	
	public ACManagerInterface getManager() {
		return manager;
	}

	public void setManager(ACManagerInterface manager) {
		this.manager = manager;
	}
	
	/***
	 * 接口，实际调用manager中的同名实现
	 */
	public boolean deactivateEJBForReplace(String ejbname) {
		return manager.deactivateEJBForReplace(ejbname);
	}
	
	/***
	 * 接口，实际调用manager中的同名实现
	 */
	public void addRemoteIP(String ip){
		manager.addRemoteIP(ip);
	}
	

	/**
	 * Rebinds the variables bound to targetJndiName to candidateJndiName,
	 * delegating to the manager.
	 */
	public void rebindEJB(String targetJndiName, String candidateJndiName) {
		manager.rebindEJB(targetJndiName, candidateJndiName);
	}

}
