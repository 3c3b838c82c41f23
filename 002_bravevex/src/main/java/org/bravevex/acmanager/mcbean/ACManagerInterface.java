/*
 * Contract for deactivating AEJBs for replacement, rebinding ENC variables to a candidate EJB, and
 * adding remote addresses.
 */
package org.bravevex.acmanager.mcbean;

public interface ACManagerInterface {
	/***
	 * 将名字包含ejbName的AEJB停用，以便替换
	 */
	public boolean deactivateEJBForReplace(String ejbName);
	
	/***
	 * 找到名字组件，将相应的变量绑定到对应的EJB上去，即replace EJB
	 */
	public void rebindEJB(String targetJndiName, String candidateJndiName);
	
	/***
	 * 远程的ip
	 */
	public void addRemoteIP(String ip);
}
