/*
 * Declares the operations of a server that replaces components at run time. It freezes a container
 * and saves its state, and keeps a transaction manager and neighbours per EJB name. It queues and
 * later resumes blocked callers, counts redirect versions per name, and hands saved stateful beans
 * to a replacement container.
 */
package org.bravevex.duservice.server;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.bravevex.accontainer.ACContainer;
import org.bravevex.accontainer.stateful.StatefulACContainer;
import org.bravevex.duservice.interceptors.CustomInterceptor;
import org.bravevex.duservice.transaction.TranManager;
import org.jboss.aop.joinpoint.Invocation;

public interface DUServer{
	public final static boolean DEBUG = false;
	public final static boolean CHECK = false;
	/**
	 * Redirect versions cycle modulo this value in DUServerImpl.rebind, so they stay within 0 to
	 * 9.
	 */
	public final static int MAX_VERSION = 10;
	
	public Vector getAllInvolvedPorts(String tranName);
	public Vector getTranquilityPorts(String tranName);
	boolean deactivateEjbForReplace(ACContainer container);
	void rebind(String name);
	public int getVersion(String name);
	public boolean isQuiescence();
	/**
	 * Blocks the calling thread until the implementation releases it; in DUServerImpl a null
	 * invocation queues the thread as a web-service call.
	 */
	void queueInvocation(Thread t, Invocation invocation);

	public TranManager getTranmanager();
	
	public void setTranmanager(TranManager tranmanager);
	public void setNeighbours(List<Object[]> neighbours);
	public void setRemoteneighbours(List<Object[]> remoteneighbours);
	public void setInterceptor(CustomInterceptor interceptor);
	public CustomInterceptor getInterceptor();
	
	/****************bind EJB and TranManager*****************/
	public TranManager getTran(String EJB_Name);
	public void setTran(String EJB_Name, TranManager tran);
	
	/****************for get neighbours*****************************/	
	public List<Object[]> getNeighbours(String EJB_Name, Vector<Object> supplies, String IP);
	
   /*********************transfer  state********************************/
	public Object searchBean(StatefulACContainer statefulACContainer, Object id);
	public Hashtable transferState(StatefulACContainer statefulACContainer);
	public void updateContainers();
	public boolean isBlockedContainer(String deploymentName);
	public void setFreshEndpointClassLoader(ClassLoader cl);
	public void resumeAllBlockedInvocations(String name);
	public boolean checkTranquility(ACContainer container);
}
