/*
 * Serializable record of one method call: name, parameter types, return type and arguments.
 * invocationEquals compares the signature only and ignores the arguments.
 */
package org.bravevex.duservice;

import java.io.Serializable;

public class InvocationContext implements Serializable{
	protected String methodName;
	protected Class<?>[] paramterTypes;
	protected Class<?> returnType;
	protected Object[] arguments;

	/**
	 * The arrays are stored as given, not copied.
	 */
	public InvocationContext(String methodName, Class<?>[] paramTypes,
			Class<?> returnType, Object[] arguments) {
		this.methodName = methodName;
		this.paramterTypes = paramTypes;
		this.returnType = returnType;
		this.arguments = arguments;
	}
	
	public String getMethodName() {
		return methodName;
	}
	public void setMethodName(String method) {
		methodName=method;
	}
	public Class<?>[] getParamterTypes() {
		return paramterTypes;
	}
	public void setParamterTypes(Class<?>[] paramterTypes) {
		this.paramterTypes = paramterTypes;
	}
	public Class<?> getReturnType() {
		return returnType;
	}
	public void setReturnType(Class<?> returnType) {
		this.returnType = returnType;
	}
	public Object[] getArguments() {
		return arguments;
	}
	public void setArguments(Object[] arguments) {
		this.arguments = arguments;
	}
	
	
	/**
	 * Checks the name, then the parameter count, then each type by equals, then the return type.
	 * For example, the same name and parameters with a different return type gives false. Any null
	 * argument or null stored field throws NullPointerException.
	 */
	public boolean invocationEquals(String methodName, Class<?>[] paramterTypes,
			Class<?> returnType) {
        if(!methodName.equals(this.methodName))
        	return false;
        if( paramterTypes.length!=this.paramterTypes.length)
        	return false;
        
        for(int i=0;i<paramterTypes.length;i++){
        	if(!paramterTypes[i].equals(this.paramterTypes[i]))
        		return false;
        }
		
        if(!returnType.equals(this.returnType))
        	return false;
        
        return true;
	}
	
	
	
}
