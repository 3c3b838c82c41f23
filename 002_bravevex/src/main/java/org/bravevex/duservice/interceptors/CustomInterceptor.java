/*
 * A JBoss AOP interceptor that can hold back calls to selected containers. When it is built it
 * registers itself with the DU server, so the server can reach the same instance to change modes.
 * Its mode table maps a container's object name to "active" or "frozen". invoke finds the EJB3
 * container from the invocation's GUID metadata and passes calls to any other container type
 * straight on. For a frozen ACContainer, it first hands the current thread and the invocation to
 * the DU server's queueInvocation, logging before and after, and then continues the chain.
 */
package org.bravevex.duservice.interceptors;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Set;

import javax.naming.NamingException;

import org.bravevex.accontainer.ACContainer;
import org.bravevex.duservice.DUServiceUtil;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.ejb3.Container;
import org.jboss.ejb3.Ejb3Registry;
import org.jboss.logging.Logger;

public class CustomInterceptor implements Interceptor, Serializable
{
	private static final long serialVersionUID = 7442228099909141595L;
    private static final Logger log = Logger.getLogger(CustomInterceptor.class);
    public static final String GUID = "GUID";
    public static final String IS_LOCAL = "IS_LOCAL";

    public static final String ACTIVE = "active";
    public static final String FROZEN = "frozen";

    /**
     * If the naming lookup fails, the stack trace is printed and the instance is still built, but
     * the DU server does not hold it.
     */
    public CustomInterceptor()

    {
    	try {
			DUServiceUtil.getDuServer().setInterceptor(this);
		} catch (NamingException e) {
			e.printStackTrace();
		}
    }
	/**
	 * Keyed by the container object name string built in invoke. A name with no entry counts as
	 * not frozen.
	 */
	private Hashtable<String,String> modes=new Hashtable<String,String>();
	
	public void reset()
	{
		if(modes!=null)
		{
			// setMode only replaces the values of keys already present, so the key set being
			// walked keeps its size during the loop.
			Set<String> it=modes.keySet();
			for(String con:it)
				setMode(con,ACTIVE);
		}
	}
	
	public String getMode(String container)
	{
		return modes.get(container);
	}

	public void setMode(String container,String mode)
	{
		modes.put(container, mode);
	}
    public String getName()
    {
       return "CustomInterceptor";
    }

    public Object invoke(Invocation invocation) throws Throwable
    	{
    		// Get stuff out of metadata
    		String guid = (String)invocation.getMetaData(IS_LOCAL, GUID);
        try {
        // Just pass on the call if this interceptor isn't used in an ACContainer
    		Container container = Ejb3Registry.getContainer(guid);
    		if(! (container instanceof ACContainer)) {
    			return invocation.invokeNext();
    		}
    		
    		String containerName = container.getObjectName().toString();
    		
    		// The null check comes first because containers that were never given a mode have no
    		// entry; such calls are not queued.
    		if(getMode(containerName) != null && getMode(containerName).equals(FROZEN))
    		{		
    			log.info("CustomInterceptor--------suspend an invocation to "+containerName);
    			DUServiceUtil.getDuServer().queueInvocation(Thread.currentThread(),invocation);
			log.info("CustomInterceptor--------resume invocation to "+containerName);
    		}
    		
        }catch (IllegalStateException e){
                	// An IllegalStateException from the lookup or mode checks is logged, and the
                	// call still goes on down the chain without being queued.
                	log.error("CustomInterceptor have IllegalStateException!!!");
                    return invocation.invokeNext();
        }
    		return invocation.invokeNext();
    		
      }

}
