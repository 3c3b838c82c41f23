/*
 * Switches a StatefulACContainer between active and inactive and stops it, once setContainer has
 * supplied one.
 */
package org.bravevex.acomponent.api.controller;

import org.bravevex.accontainer.stateful.StatefulACContainer;

public interface LifeCycleController {
	
	public  void activeInvocation();
	public  void inactiveInvocation();
	public  void setContainer(StatefulACContainer container);
	public void stopContainer();
	

}
