/*
 * Performs the replacement work behind the management operations. It finds AEJB containers in the
 * EJB3 registry and asks the DU server to deactivate them. It points the field redirectors of ENC
 * names bound to one JNDI name at another name. It forwards remote addresses to the DU service
 * through an MBean proxy.
 */
package org.bravevex.acmanager.mcbean;

import java.util.Collection;
import java.util.Iterator;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.bravevex.accontainer.ACContainer;
import org.bravevex.accontainer.injection.handler.AEjbRedirector;
import org.bravevex.duservice.DUServiceMBean;
import org.bravevex.duservice.DUServiceUtil;
import org.bravevex.duservice.server.DUServer;
import org.jboss.ejb3.Container;
import org.jboss.ejb3.Ejb3Registry;
import org.jboss.ejb3.JndiUtil;
import org.jboss.logging.Logger;
import org.jboss.mx.util.MBeanProxyExt;

public class ACManagerImpl implements ACManagerInterface {
	private static final Logger log =
       		Logger.getLogger(ACManagerImpl.class);

	/**
	 * Per-instance counter for addRemoteIP, printed and incremented on each call.
	 */
	private int count=0;
	
	/**
	 * Deactivates only the first ACContainer, in registry order, whose EJB name contains ejbName
	 * as a substring; returns true also when none matches, false when the DU server lookup fails.
	 */
	public boolean deactivateEJBForReplace(String ejbName){
		try {
			//通过名字找到相应的AEJB容器，交给DU Server停用
	        DUServer duserver = DUServiceUtil.getDuServer();
			Collection<Container> containers = Ejb3Registry.getContainers();
			Iterator it = containers.iterator();
			
			while(it.hasNext()){
				Object temp = it.next();
				if(temp instanceof ACContainer){
					ACContainer container =( ACContainer)temp;
					String name = container.getEjbName();
					// Substring test: with ejbName "Order", containers named "OrderBean" and
					// "PurchaseOrder" both match, and whichever the registry iterator yields first
					// is deactivated.
					if(name.contains(ejbName)){
						boolean result = duserver.deactivateEjbForReplace(container);
						if(!result){
							log.warn("The AEjb fail to be deactivated. Name = "+ejbName);
						}
						return result;
					}
				}
			}
			// Reached only after the loop has exhausted the iterator, so this warning is logged
			// whenever no container matched.
			if(!it.hasNext()){
				log.warn("Can not find the AEjb. Name= "+ejbName);							
			}

		} catch (NamingException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Rebind variables in encs that bind to targetJndiName to the redirector
	 * of candidateJndiName.
	 */
	public void rebindEJB(String targetJndiName, String candidateJndiName) {
		Object dependency = null;

		Object[] encNames = DUServiceUtil.getEncName(targetJndiName);

		if (encNames == null) {
			log.warn("do not find the enc bind to " + targetJndiName);
			return;
		}// end if
		
		for (int i = 0; i < encNames.length; i++) {
			String encName = (String)encNames[i];
			try {
				InitialContext initCtx = new InitialContext();
				dependency =  JndiUtil.lookup(initCtx, "FieldRedirect/" + encName);						
				((AEjbRedirector)dependency).rebindJndiName(candidateJndiName);
			} // end try
			catch (NamingException e) {
				// A naming failure aborts the remaining ENC names with a RuntimeException. Any
				// other exception, including a failed cast, is printed, and the DU server rebind
				// below still runs.
				throw new RuntimeException("Unable to inject dynamic dependency.");
			} catch (Exception e) {
				e.printStackTrace();
			}
						
			try {
				DUServiceUtil.getDuServer().rebind(encName);
			} catch (NamingException e) {
				e.printStackTrace();
			}
			// Records the new dependency even when the rebind above failed.
			DUServiceUtil.addDenpendence(encName, candidateJndiName);
		}//end for
	}
	
	/***
	 * 添加的远程IP地址
	 */
	public void addRemoteIP(String ip){
		DUServiceMBean duservice = (DUServiceMBean) MBeanProxyExt.create(DUServiceMBean.class, DUServiceMBean.OBJECT_NAME);
		duservice.addRemoteIP(ip);
		System.out.println(count++);
	}

}//end ACManagerImpl
