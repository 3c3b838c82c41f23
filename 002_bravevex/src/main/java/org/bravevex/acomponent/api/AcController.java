/*
 * Each controller prepares itself in init, which its component calls with the shared context.
 */
package org.bravevex.acomponent.api;

import org.bravevex.acomponent.context.InitContext;

/**
 * component controller接口
 * 组件的控制单元接口，每一个controller必须能够初始化自己
 * 
 * 所有的controller总是从属于一个组件
 *
 */
public interface AcController {
	
	public void init(InitContext initcontext);

}
