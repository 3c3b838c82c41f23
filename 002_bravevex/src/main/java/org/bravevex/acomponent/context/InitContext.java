/*
 * Named objects used while one component is built. InitContextCreator fills it with controllers,
 * then the factory adds the content, the component under "Acomponent" and the external array
 * before init reads it.
 */
package org.bravevex.acomponent.context;

import java.util.HashMap;
import java.util.Map;

/**
 * 组件初始化时使用的上下文，保存内容单元、controller以及外部描述信息
 *
 */
public class InitContext {
	private Map<String,Object> interfaces=new HashMap<String,Object>();
	/**
	 * 创建组件时传入的外部描述信息
	 */
	private Object[] externaldescription=null;
	
	public Object[] getExternaldescription() {
		return externaldescription;
	}
	public void setExternaldescription(Object[] externaldescription) {
		this.externaldescription = externaldescription;
	}
	/**
	 * Returns the live map, so InitContextCreator adds entries straight into it.
	 */
	public Map getInterfaces()
	{
		return interfaces;
	}
	public Object getInterface(String key)
	{
		return interfaces.get(key);
	}
	public void addContent(Object content)
	{
		interfaces.put("content", content);
	}
	public void addInterface(String name,Object itf)
	{
		interfaces.put(name, itf);
	}
	
}
