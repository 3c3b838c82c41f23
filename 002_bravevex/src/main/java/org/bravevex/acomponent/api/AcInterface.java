package org.bravevex.acomponent.api;

/**
 * 组件间交互的接口
 * 属于某个component interface
 * 
 */
public interface AcInterface {
	
	/**
	 * 组件接口从属于哪个组件
	 */
	public Acomponent getOwner();
	/**
	 * 组件接口的名称或者命名空间
	 */
	public String getName();

}
