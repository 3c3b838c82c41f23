/*
 * Declares access to named variables and to a component's content; changeContent takes a name and
 * optionally an index, and declares the reflection exceptions of field access.
 */
package org.bravevex.acomponent.api.controller;

public interface AttributeController {
	
	public void setVariable(String name,Object value);
	public Object getVariable(String name);
    public void changeContent(String name) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException;
    public void changeContent(String name,int index) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException;
    public void setContent(Object content);

}
