/*
 * Holds one component's content object and its controllers by name. Both are filled from an
 * InitContext in init, where the factory has already placed the content, the controllers and the
 * component itself, and each controller kept is then initialised with that same context.
 */
package org.bravevex.acomponent.Impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bravevex.acomponent.api.AcController;
import org.bravevex.acomponent.api.Acomponent;
import org.bravevex.acomponent.context.InitContext;

public class AcomponentImpl implements Acomponent {
    private Map<String,AcController> controllers=new HashMap<String,AcController>();
	private Object content;

	public Object getContent()
	{
		return this.content;
	}
	public void setContent(Object content)
	{
		this.content=content;
	}
	
	public Map<String,AcController> getControllers()
	{
		return controllers;
	}
	
	public void setControllers(Map<String,AcController> controllers)
	{  
		this.controllers=controllers;
	}
	public AcController getController(String name)
	{
		return controllers.get(name);
	}
	
	public void init(InitContext context)
	{
		setContent(context.getInterface("content"));
		// 从上下文中挑出所有controller，按名称保存
		Map<String,AcController> list=new HashMap<String,AcController>();
		// Keys and values are walked with two iterators over the same unchanged map, which give
		// entries in matching order, so each value is paired with its own key; entries such as
		// "content" or "Acomponent" are kept only if they are controllers.
		Collection col=context.getInterfaces().values();
		Collection keys=context.getInterfaces().keySet();
		Iterator iter1=col.iterator();
		Iterator iter2=keys.iterator();
		while(iter1.hasNext()&&iter2.hasNext())
		{
			Object temp=iter1.next();
			String tempname=(String) iter2.next();
			if(temp instanceof AcController)
				list.put(tempname,(AcController)temp);
		}
		setControllers(list);
		
		Collection contrllist= controllers.values();
		Iterator iter=contrllist.iterator();
		while(iter.hasNext())
		{
			((AcController)iter.next()).init(context);
		}
	}
}
