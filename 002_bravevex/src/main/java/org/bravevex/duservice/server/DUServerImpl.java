/*
 * Drives the replacement of one component container. deactivateEjbForReplace freezes the
 * container, records it as blocked and computes its local and remote neighbours. It then waits for
 * tranquility and, if that times out, for quiescence before saving state. Meanwhile callers park
 * in queueInvocation; the wait loops release them one at a time through dripNext, and
 * resumeAllBlockedInvocations unparks all of them once the new deployment is ready. Saved stateful
 * components are kept per container name until transferState or searchBean hands them over.
 */
package org.bravevex.duservice.server;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.locks.LockSupport;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.naming.NameNotFoundException;

import org.bravevex.accontainer.ACContainer;
import org.bravevex.accontainer.stateful.StatefulACContainer;
import org.bravevex.acomponent.api.Acomponent;
import org.bravevex.acomponent.api.controller.AttributeController;
import org.bravevex.duservice.ComponentManager;
import org.bravevex.duservice.DUServiceUtil;
import org.bravevex.duservice.interceptors.CustomInterceptor;
import org.bravevex.duservice.transaction.TranManager;
import org.bravevex.duservice.transferstate.StateTransfer;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.MethodInvocation;
import org.jboss.deployers.spi.DeploymentException;
import org.jboss.ejb3.Container;
import org.jboss.ejb3.Ejb3Registry;
import org.jboss.kernel.Kernel;
import org.jboss.logging.Logger;

/**
 * Serializable, so a remote host's DUService can hand out a copy (InjectInterceptor reads it); the
 * parts bound to this VM (containers, queued threads, class loader, servers) stay behind.
 */
public class DUServerImpl implements DUServer, Serializable {

	private static final Logger log = Logger.getLogger(DUServerImpl.class);
	/**
	 * Upper bound in milliseconds on each wait loop, so the tranquility wait followed by the
	 * quiescence wait can take about 200 seconds plus check time.
	 */
	public static final int TRANQUILITY_DURATION = 100000;

	// keyed by EJB name
	public Map<String, TranManager> tranMap = new HashMap<String, TranManager>();
	/**
	 * Set when deactivateEjbForReplace begins; the success logs report elapsed time from it.
	 */
	private long startTime;
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Set by the check methods when the container still has concurrent calls after a 500 ms
	 * recheck. While it is true, the wait loops release no queued thread.
	 */
	private boolean executing = false;
	/**
	 * Each entry is {Invocation, parked Thread}. isQueued matches entries by identity, so a parked
	 * thread keeps waiting until its own array is removed.
	 */
	private transient ArrayList<Object[]> blockedEJBInvocations = new ArrayList<Object[]>();
	/**
	 * Parked web-service caller threads in arrival order; dripNext releases them from the head.
	 */
	private transient LinkedList<Object> blockedWSInvocations = new LinkedList<Object>();
	/**
	 * Set at most once through setInterceptor; FROZEN and ACTIVE modes are switched on it by the
	 * container's object name string.
	 */
	private CustomInterceptor interceptor;

	/**
	 * If set, resumeAllBlockedInvocations gives it to each released web-service thread as its
	 * context class loader.
	 */
	private transient ClassLoader freshEndpointClassLoader = null;
	
	/**
	 * Redirect version per name; see rebind and getVersion.
	 */
	private Map<String, Integer> redirectMap = new HashMap<String, Integer>();
	
	public CustomInterceptor getInterceptor() {
		return interceptor;
	}

	/**
	 * True once tranquility timed out and the quiescence path was taken; reset at the start of
	 * each deactivation.
	 */
	private boolean quiescence=false;
	
	/**
	 * The first non-null interceptor stays; later calls are ignored while one is set.
	 */
	public void setInterceptor(CustomInterceptor in) {
		if(interceptor==null)
			this.interceptor = in;
	}

	
	/**
	 * Full object names of frozen containers. isBlockedContainer matches them exactly, while
	 * resumeAllBlockedInvocations matches them by substring.
	 */
	private ArrayList<String> blockedEJBEntry = new ArrayList<String>();
	/**
	 * The container being deactivated; the check and queue methods use it, and cleanup sets it to
	 * null after state is saved.
	 */
	private transient ACContainer container;
	// the list of the local neighbors
	private List<Object[]> neighbours = new LinkedList<Object[]>();

	/**
	 * computeNeighbours replaces this list at each deactivation; element 0 of each entry is the
	 * neighbour's ObjectName.
	 */
	public void setNeighbours(List<Object[]> neighbours) {
		this.neighbours = neighbours;
	}

	// the list of the remote neighbors
	private List<Object[]> remoteneighbours = new LinkedList<Object[]>();

	/**
	 * Entries hold the neighbour ObjectName at index 0 and the remote host address string at index
	 * 2, as the check methods read them.
	 */
	public void setRemoteneighbours(List<Object[]> remoteneighbours) {
		this.remoteneighbours = remoteneighbours;
	}

	/** in charge of findding EJB's neighbors **/
	private transient ComponentManager componentManager = new ComponentManager();
	/**
	 * Manager of the container being deactivated, looked up from tranMap by bean name; null turns
	 * off the isStarted check and the transaction filtering of queued calls.
	 */
	private TranManager tranmanager;
	private MBeanServer mbeanServer;
	private Kernel kernel;
	/**
	 * Maps container name to the Hashtable of Acomponents captured by saveState; transferState
	 * removes the entry.
	 */
	@SuppressWarnings("unchecked")
	private transient Hashtable containers = new Hashtable();


	public void setTranmanager(TranManager tranmanager) {
		this.tranmanager = tranmanager;
	}

	public TranManager getTranmanager() {
		return tranmanager;
	}
	
	/**
	 * A missing name is only logged; null is still returned.
	 */
	public TranManager getTran(String EJB_Name){
		if(!tranMap.containsKey(EJB_Name)){
			log.info("TranMap dont contain "+EJB_Name+" transaction. ");
		}
		return tranMap.get(EJB_Name);
	}
	
	public void setTran(String EJB_Name, TranManager tran){
		log.info("Set tran \""+EJB_Name+"\" to the TranMap."+"TranManager= "+tran);
		tranMap.put(EJB_Name, tran);
	}

	/**
	 * Seeds the component manager with every registered EJB3 container that is an ACContainer;
	 * other container types are skipped.
	 */
	@SuppressWarnings("unchecked")
	public DUServerImpl() throws DeploymentException, InstanceAlreadyExistsException, MBeanRegistrationException,
			NotCompliantMBeanException, MalformedObjectNameException, NullPointerException, InstanceNotFoundException {
		Collection<Container> ejbContainers = Ejb3Registry.getContainers();
		for (Iterator containerIt = ejbContainers.iterator(); containerIt.hasNext();) {
			Object con = containerIt.next();
			if (con instanceof ACContainer)
				componentManager.containers.add(con);
		}
	}

	public void setKernel(Kernel kernel) {
		this.kernel = kernel;
	}
	
	public MBeanServer getMbeanServer() {
		return mbeanServer;
	}

	public void setMbeanServer(MBeanServer mbeanServer) {
		this.mbeanServer = mbeanServer;
	}

	
	/**
	 * Returns true once state has been saved, and false only when both the tranquility and the
	 * quiescence waits time out.
	 */
	public boolean deactivateEjbForReplace(ACContainer container) {
		startTime = System.currentTimeMillis();
		quiescence=false;
		// The bean name is the value of the second comma-separated key=value pair, e.g.
		// jboss.j2ee:jar=app.jar,name=Foo,service=EJB3 yields Foo, which must match a tranMap key.
		String beanName=container.getObjectName().toString().split(",")[1].split("=")[1];
		tranmanager=tranMap.get(beanName);
		log.info("----DUServerImpl---setTranquility---for : "+container.getObjectName().toString().split(",")[1]);
		this.container = container;
		try {
			// Replaces neighbours and remoteneighbours; registration exceptions are only printed,
			// and whatever lists were already set are kept.
			computeNeighbours();
		} catch (InstanceAlreadyExistsException e) {
			e.printStackTrace();
		} catch (MBeanRegistrationException e) {
			e.printStackTrace();
		} catch (NotCompliantMBeanException e) {
			e.printStackTrace();
		}
		// With no local or remote neighbour the waits are skipped: the container is frozen and its
		// state saved at once.
		if (getNumberOfNeighbours() == 0) {
			log.info("Component wasn't connected! Replacing...");
			startDeactive();
			saveState(container);
			return true;
		} 
		return setTranquility(container);
	}

	/**
	 * Freezes the container, waits for tranquility and falls back to the quiescence wait on
	 * timeout. quiescence is set before that fallback, so isQuiescence reports which path ran.
	 */
	private boolean setTranquility(ACContainer container){
		startDeactive();
		boolean tranquilityAchieved = reachTranquility();
		if (tranquilityAchieved) {
			log.info("--startDeactivation--Tranquility reached! After "+(System.currentTimeMillis()-getStartTime()));
			saveState(container);
			return true;
		}
		else {
			quiescence=true;
			log.info("--startDeactivation--Tranquility was not reached in bounded time!");
			log.info("----DUServerImpl---setQuiescence---for : "+container.getObjectName().toString().split(",")[1]);
			return setQuiescence(container);
		}
	}


	/**
	 * Alternates between releasing one queued web-service thread and one queued EJB call,
	 * rechecking in between, until the check passes or TRANQUILITY_DURATION elapses. While
	 * executing is true nothing is released and the loop only polls; each such check sleeps 500
	 * ms.
	 */
	private boolean reachTranquility() {
		boolean tranquilityAchieved= checkTranquility(container);
		long start = System.currentTimeMillis();
		//exit while,if not reach tranquility in TRANQUILITY_DURATION
		while (!tranquilityAchieved && System.currentTimeMillis() < start + TRANQUILITY_DURATION) {
			if (!executing)
				dripNext();
			tranquilityAchieved=checkTranquility(container);
			if (!tranquilityAchieved && ! executing)
				dripNext("ejb");
		}
		return tranquilityAchieved;
	}
	/**
	 * Same loop as reachTranquility, but against checkQuiescence, which compares all involved
	 * ports rather than tranquility ports.
	 */
	private boolean reachQuiescence() {
		boolean quiescenceAchieved= checkQuiescence(container);
		long start = System.currentTimeMillis();
		//exit while,if not reach quiescence in TRANQUILITY_DURATION
		while (!quiescenceAchieved && System.currentTimeMillis() < start + TRANQUILITY_DURATION) {
		      if (!executing)
			       dripNext();
		      quiescenceAchieved=checkQuiescence(container);
		  
		       if (!quiescenceAchieved && ! executing)
			          dripNext("ejb");
		 }
		return quiescenceAchieved;
	}
	
	/**
	 * The interceptor mode and blockedEJBEntry both use the full object name string, which
	 * resumeAllBlockedInvocations later matches by substring.
	 */
	private void startDeactive(){
		log.info("----DUServerImpl----startTranquilityDeactive---for : "+container.getObjectName().toString().split(",")[1]);
		if(interceptor!=null)
		interceptor.setMode(container.getObjectName().toString(), CustomInterceptor.FROZEN);
		addBlockedEndpoint(container.getObjectName().toString());
	}
	
	  /**
	   * Saves state only when quiescence is reached. On timeout it returns false, and the
	   * container stays in blockedEJBEntry with its queues intact.
	   */
	  private boolean setQuiescence(ACContainer container){
			boolean quiescenceAchieved = reachQuiescence();
			if (quiescenceAchieved) {
				log.info("--startDeactivation--quiescence reached! After "+(System.currentTimeMillis()-getStartTime()));
				saveState(container);
			}
			return quiescenceAchieved;
		}
	
	/**
	 * Removing the thread from the list before unparking it is what lets its park loop in
	 * queueInvocation exit.
	 */
	private synchronized void dripNext() {
		if(blockedWSInvocations.size()==0)return;
		Thread t=(Thread)removeRandomInvocation();
		if(t!=null)
		LockSupport.unpark(t);
	}
	

	/**
	 * Takes the head of the list, so web-service threads are released first in, first out.
	 */
	private Object removeRandomInvocation() {
		Object invocation = null;
		if(blockedWSInvocations.size()>0)
		invocation =blockedWSInvocations.removeFirst();
		return invocation;
	}
	
	
	/**
	 * Releases one parked EJB caller chosen by removeGoodInvocationCandidate; if none qualifies,
	 * nothing is unparked.
	 */
	private synchronized void dripNext(String ejb) {
		if(blockedEJBInvocations.size()==0)return;
		Thread t=(Thread)removeGoodInvocationCandidate();
		if(t!=null)
		LockSupport.unpark(t);
	}

	/**
	 * Starts at a random index and scans circularly, e.g. with size 4 and index 2 it checks 2, 3,
	 * 0, 1. Without a transaction manager the entry at the random index is taken directly.
	 * Otherwise it takes the first entry that is not a MethodInvocation or whose method differs
	 * from the manager's transaction method; null means every queued call targets that method. The
	 * caller holds the lock and ensures the list is non-empty, since nextInt(0) would throw.
	 */
	private Object removeGoodInvocationCandidate() {
		Random rd =new Random();
		int size = blockedEJBInvocations.size();
		//randomly selects one and then loops
		int index = rd.nextInt(size);
		Object[] couple;
		//if has no transaction,then no need to lock
		if(tranmanager==null){
		 couple =  blockedEJBInvocations.get(index);
		blockedEJBInvocations.remove(couple);
		return couple[1]; 
		}
		//if has transaction,then need to lock
		for(int i=0;i<size;i++){
			 couple =  blockedEJBInvocations.get((index+i)%size);
			Invocation invocation =(Invocation)couple[0];
			
			if(invocation instanceof MethodInvocation){
			Method invokemethod =((MethodInvocation)invocation).getMethod();
			Method tranmethod =tranmanager.getTransactionmethod();
			// a good invocation is an invocation of non-transaction methods.
			if(tranmethod==null || !invokemethod.equals(tranmethod)){
			blockedEJBInvocations.remove(couple);
			return couple[1];
			}}
			else{
				blockedEJBInvocations.remove(couple);
				return couple[1];
			}	
		}
		return null;
	}
	
	public boolean isQuiescence() {
		return quiescence;
	}

	// a component is Tranquil when it has no any concurrent calls 
	// and the concerned Tranquility Ports is no longer used by connected remote component.
	public boolean checkTranquility(ACContainer container) {

		// if the component has concurrent calls or thread work in the TranManager
		// false is returned.
		if (container.hasConcurrentCalls()) {
			// A busy container gets one 500 ms grace period before the check fails, so short calls
			// can finish within the same check.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (container.hasConcurrentCalls()) {
				// Marks the container busy so the wait loops stop releasing queued callers until a
				// later check sees it idle.
				executing = true;
		    	return false;
			}
		}
		// Reset here, so one idle check is enough for the loops to resume releasing.
		executing=false;
		// A transaction in progress on this component's own manager fails the check, whatever the
		// neighbours are doing.
		if (tranmanager != null)
			if(tranmanager.isStarted())
				return false;
		// call the Neighbouring EJBContainer in the same server
		for (Iterator neighboursIt = neighbours.iterator(); neighboursIt.hasNext();) {
			// For each local neighbour, its manager's tranquility port names are compared with the
			// names this container supplies; any match fails the check.
			ObjectName neighbour = (ObjectName) ((Object[]) neighboursIt.next())[0];
			
			String bean=neighbour.toString().split(",")[1].split("=")[1];
			// Each local neighbour's bean name must have a manager registered in tranMap.
			TranManager tran1=tranMap.get(bean);
			Vector t_Ports = tran1.getTranquilityPortNames();
			for(int i=0;i<t_Ports.size();i++){
				String t_port= (String)t_Ports.elementAt(i);
				Vector<Object> supplies = new Vector<Object>();
				for (Iterator i_intfs = container.getBusinessInterfaces()
						.iterator(); i_intfs.hasNext();) {
					Class clazz = (Class)i_intfs.next();
					String supply;
					try {
						supply = container.getEjbJndiName(clazz);
						// Keeps the part before the first slash, e.g. a JNDI name a/Foo/remote
						// becomes a, which is what port names are compared with.
						supply = supply.split("/")[0];
						supplies.add(supply);
					} catch (NameNotFoundException e1) {
						// An interface whose JNDI name is not found is left out of supplies, and
						// the check goes on.
						e1.printStackTrace();
					}
				}
				
				if(supplies.contains(t_port)){
					return false;
				}
			}
		}
		// call the Neighbouring Endpoint in remote server
		if((remoteneighbours != null)&&(remoteneighbours.size()!=0)){
			for (Iterator remoteneighboursIt = remoteneighbours.iterator(); remoteneighboursIt.hasNext();) {
				Object[] nbs=(Object[])remoteneighboursIt.next();
				ObjectName neighbour = (ObjectName)nbs[0];
				String IP=(String)nbs[2];		
				String bean=neighbour.toString().split(",")[1].split("=")[1];
				
				// Asks the DUService on the neighbour's host, found by the address at index 2, for
				// that bean's tranquility ports; this is one remote call per remote neighbour on
				// every check.
				Vector t_Ports = DUServiceUtil.getRemoteDuservice(IP).getTranquilityPorts(bean);
				for(int i=0;i<t_Ports.size();i++){
					String t_port= (String)t_Ports.elementAt(i);
					Vector<Object> supplies = new Vector<Object>();
					for (Iterator i_intfs = container.getBusinessInterfaces()
							.iterator(); i_intfs.hasNext();) {
						Class clazz = (Class)i_intfs.next();
						String supply;
						try {
							supply = container.getEjbJndiName(clazz);
							supply = supply.split("/")[0];
							supplies.add(supply);
						} catch (NameNotFoundException e1) {
							e1.printStackTrace();
						}
					}
					
					if(supplies.contains(t_port)){
							return false;
					
					}
				}
		}	}
		// Reached only when nothing is running or transacting here and no neighbour lists a port
		// this container supplies.
		return true;
	}
	
	protected boolean checkQuiescence(ACContainer container) {

		// if the component has concurrent calls or thread work in the TranManager
		// false is returned.
		if (container.hasConcurrentCalls()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (container.hasConcurrentCalls()) {
				executing = true;
		    	return false;
			}
		}
		executing=false;
		if (tranmanager != null)
			if(tranmanager.isStarted())
				return false;
		// call the Neighbouring EJBContainer in the same server
		for (Iterator neighboursIt = neighbours.iterator(); neighboursIt.hasNext();) {
			ObjectName neighbour = (ObjectName) ((Object[]) neighboursIt.next())[0];
			
			String bean=neighbour.toString().split(",")[1].split("=")[1];
			TranManager tran1=tranMap.get(bean);
			// Unlike checkTranquility, this compares against every involved port of the
			// neighbour's manager.
			Vector Ports = tran1.getAllInvolvedPorts();
			for(int i=0;i<Ports.size();i++){
				String port= (String)Ports.elementAt(i);
				Vector<Object> supplies = new Vector<Object>();
				String supply;
				try {
					supply = container.getEjbJndiName((Class)container.getBusinessInterfaces().get(0));
					supply = supply.split("/")[0];
					supplies.add(supply);
					} catch (NameNotFoundException e1) {
						e1.printStackTrace();
					}
			
				if(supplies.contains(port)){
					return false;
				}
			}
		}
		// Null only when computeRemoteNeighbours returned null; the local result then decides.
		if(remoteneighbours==null){
			return true;
		}
		// call the Neighbouring Endpoint in remote server
		for (Iterator remoteneighboursIt = remoteneighbours.iterator(); remoteneighboursIt.hasNext();) {
			Object[] nbs=(Object[])remoteneighboursIt.next();
			ObjectName neighbour = (ObjectName)nbs[0];
			String IP=(String)nbs[2];
			String bean=neighbour.toString().split(",")[1].split("=")[1];
			
			// Remote call to the neighbour's host for all involved ports of that bean.
			Vector Ports = DUServiceUtil.getRemoteDuservice(IP).getAllInvolvedPorts(bean);
			for(int i=0;i<Ports.size();i++){
				String port= (String)Ports.elementAt(i);
				Vector<Object> supplies = new Vector<Object>();
				for (Iterator i_intfs = container.getBusinessInterfaces()
						.iterator(); i_intfs.hasNext();) {
					Class clazz = (Class)i_intfs.next();
					String supply;
					try {
						supply = container.getEjbJndiName(clazz);
						supply = supply.split("/")[0];
						supplies.add(supply);
					} catch (NameNotFoundException e1) {
						e1.printStackTrace();
					}
				}
				
				if(supplies.contains(port)){
						return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Runs on the calling thread t while its target is blocked; a null invocation marks a
	 * web-service call and goes to the thread-only queue. The couple array is the identity that
	 * the releasing side removes. park may return spuriously, so the loop rechecks isQueued under
	 * the lock before going on.
	 */
	public void queueInvocation(Thread t, Invocation invocation) {
		if(invocation==null){
			queueInvocation(t);
			return ;
		}
		log.debug("-----queueInvocation---invocation "+invocation.hashCode()+" to EJB "+container+" thread should be queuing ");
		Object[] couple = new Object[] { invocation, t };
		synchronized (this) {
			blockedEJBInvocations.add(couple);
		}
		// t is the calling thread; it waits until the entry is taken out and it is unparked
		while (isQueued(couple))
			LockSupport.park(this);
	}
	
	/**
	 * Here the thread object itself is the entry that dripNext or resumeAllBlockedInvocations
	 * removes.
	 */
	private void queueInvocation(Thread t){
		log.debug("-----queueInvocation---invocation "+" to WebService "+container+" thread should be queuing ");
		synchronized (this) {
			blockedWSInvocations.add(t);
		}
		while (isQueued(t))
			LockSupport.park(this);

	}

	/**
	 * Synchronized, so it sees additions and removals made under the same lock by the queueing and
	 * releasing methods.
	 */
	private synchronized boolean isQueued(Object entry) {
		return blockedEJBInvocations.contains(entry) || blockedWSInvocations.contains(entry);
	}
	
	
	/** Refreshes the known containers, then computes the local and remote neighbours of the container. **/
	@SuppressWarnings("unchecked")
	protected void computeNeighbours()
			throws InstanceAlreadyExistsException,
			MBeanRegistrationException, NotCompliantMBeanException {

		// Adds every current ACContainer, so containers deployed since construction are seen;
		// cleanup clears this list again.
		Collection<Container> ejbContainers = Ejb3Registry.getContainers();
		for (Iterator containerIt = ejbContainers.iterator(); containerIt.hasNext();) {
			Object con = containerIt.next();
			if (con instanceof ACContainer)
				componentManager.containers.add(con);
		}
		// Either result may be null; getNumberOfNeighbours counts a null list as zero.
		neighbours = componentManager.computeLocalNeighbours(this, container, null);
		if(neighbours==null){
			log.info("Don't have Local neighbours.");
		}
		else
		    log.info("There are " + neighbours.size() + " Local neighbour.");

		remoteneighbours = componentManager.computeRemoteNeighbours(container);
		if(remoteneighbours==null){
			log.info("Don't have Remote neighbours.");
		}
		else
			log.info("There are " + remoteneighbours.size() + " Remote neighbour.");
		
		
	}

	
	/** computes the neighbours of the named EJB on every call **/
	@SuppressWarnings("unchecked")
	public List<Object[]> getNeighbours(String EJB_Name, Vector<Object> supplies, String IP) {
		// Refreshes the container list first, so neighbours are computed against current
		// deployments on every call.
		updateContainers();
		return componentManager.computeNeighbours(this, EJB_Name,supplies, IP);
	}
	
	/**
	 * Sum of the local and remote neighbour counts, with null lists counting as zero; a result of
	 * 0 lets deactivateEjbForReplace skip the waits.
	 */
	public int getNumberOfNeighbours() {
		int num=0;
		if(neighbours!=null)
		 num+=neighbours.size();
		if(remoteneighbours!=null)
		 num+=remoteneighbours.size();
		return num;
	}
	
	/**
	 * Only stateful containers have components to keep; they are stored under the container name,
	 * replacing any earlier entry. cleanup then runs for every container type and clears the
	 * per-deactivation fields.
	 */
	public void saveState(ACContainer container){
		StatefulACContainer stfcon;
		if(container instanceof StatefulACContainer){
			stfcon = ((StatefulACContainer)container);
			containers.put(stfcon.getName(), stfcon.getAcomponents());
			}
		cleanup();
	}

	/**
	 * Hands over the state of one bean by id and removes it from the saved set, so it is
	 * transferred at most once; the container's entry stays for later calls or transferState.
	 */
	public Object searchBean(StatefulACContainer con,Object id){
		if(!containers.containsKey(con.getName())){
			log.debug("this bean dont have state to transfer.");
			return null;
		}
		Hashtable acomponents = (Hashtable)containers.get(con.getName());
		if(!acomponents.containsKey(id)){
			log.debug("this bean dont have state to transfer.");
			return null;
		}
		Acomponent acomponent = (Acomponent)acomponents.remove(id);
		Object oldbean=acomponent.getContent();
		AttributeController attrctrl = (AttributeController)acomponent.getController("AttributeController");
		// The controller is given the old content before StateTransfer works through it.
		attrctrl.setContent(acomponent.getContent());
		StateTransfer statetransfer = new StateTransfer(con, attrctrl);
		log.info("start transfering state to the new ejb...");
		return statetransfer.transferState(oldbean);
	}
	
	
	/**
	 * Transfers every saved component of the named container and returns the new beans under their
	 * old keys; a key whose transfer yields null is left out. The saved entry is then dropped, so
	 * a second call returns null.
	 */
	public  Hashtable transferState(StatefulACContainer con){
		if(!containers.containsKey(con.getName())){
			log.debug("this container dont have state to transfer.");
			return null;
		}
		log.debug("start transfering state to the new container...");
		Hashtable res = new Hashtable();
		Hashtable acomponents = (Hashtable)containers.get(con.getName());
		Object key,oldbean,newbean;
        Acomponent acomponent;
		AttributeController attrctrl;
		StateTransfer statetransfer;
		for(Iterator it=acomponents.keySet().iterator();it.hasNext();){
		    key = it.next();
			acomponent = (Acomponent)acomponents.get(key);
			oldbean=acomponent.getContent();
			attrctrl = (AttributeController)acomponent.getController("AttributeController");
			attrctrl.setContent(acomponent.getContent());
			statetransfer = new StateTransfer(con, attrctrl);
			 newbean = statetransfer.transferState(oldbean);
			 if (newbean != null)
				 res.put(key, newbean);
		}
		containers.remove(con.getName());
		return res;
	}
	
	@SuppressWarnings("unchecked")
	public void updateContainers(){
		// Adds the current ACContainers to the component manager; they accumulate until cleanup
		// clears the list.
		Collection<Container> ejbContainers = Ejb3Registry.getContainers();
		for (Iterator containerIt = ejbContainers.iterator(); containerIt.hasNext();) {
			Object con = containerIt.next();
			if (con instanceof ACContainer)
				componentManager.containers.add(con);
		}
	}
	
	/**
	 * get  TranquilityPort's port Name connected with TranName;
	 * @TranName: transaction Name
	 */
	public Vector getTranquilityPorts(String tranName) {
		// Requires a manager registered under tranName, since getTran returns null otherwise.
		TranManager tm =getTran(tranName);
		return tm.getTranquilityPortNames();
	}
	
	/**
	* get  InvolvedPort's port Name connected with TranName;
	 * @TranName: transaction Name
	*/
	public Vector getAllInvolvedPorts(String tranName) {
		TranManager tm =getTran(tranName);
		return tm.getAllInvolvedPorts();
	}
	
	public Map getRedirectMap(){
		return redirectMap;
	}

	/**
	 * The first rebind of a name sets version 1, and each later one adds 1 modulo MAX_VERSION,
	 * e.g. 9 becomes 0.
	 */
	public void rebind(String name) {
		int version = 1;
		Integer ver = redirectMap.get(name);
		if(ver!=null){
			version = (ver+1)%MAX_VERSION;
		}
		redirectMap.put(name, version);
	}

	/**
	 * A name that was never rebound reports 0, the same value a name reaches after ten rebinds.
	 */
	public int getVersion(String name) {
		int result = 0;
		Integer ver = redirectMap.get(name);
		if(ver!=null){
			result = ver;
		}
		return result;
	}
	
	/**
	 * Matches the full object name exactly.
	 */
	public boolean isBlockedContainer(String name){
		return blockedEJBEntry.contains(name);
	}
	
	public void addBlockedEndpoint(String name){
		blockedEJBEntry.add(name);
	}
	
	public boolean removeBlockedEJB(String name){
		return blockedEJBEntry.remove(name);
	}

	/**
	 * Unfreezes only the first blocked entry whose name contains deployName, then releases every
	 * queued thread, web-service and EJB alike, because the queues are not kept per container. The
	 * woken threads block in isQueued until this synchronized method returns. By then the lists
	 * are cleared, so each park loop exits.
	 */
	public synchronized void resumeAllBlockedInvocations(String deployName) {
		String name = null;
		for(String entry:blockedEJBEntry.toArray(new String[0])){
			if(entry.contains(deployName)){
				name = entry;
				break;
			}
		}
		if(name != null){
			removeBlockedEJB(name);
			if(interceptor!=null)
			interceptor.setMode(name, CustomInterceptor.ACTIVE);
			log.info("Now,start to resume all blocked invocations to "+name);
			
			for(Object invocation : blockedWSInvocations){
				Thread t = (Thread)invocation;
				// When a fresh class loader was set, each resumed web-service thread gets it
				// before it continues.
				if(freshEndpointClassLoader!=null)
					t.setContextClassLoader(freshEndpointClassLoader);
				LockSupport.unpark(t);
			}
			blockedWSInvocations.clear();
			for(Object[] invocation : blockedEJBInvocations){
				Thread t = (Thread)invocation[1];
				LockSupport.unpark(t);
			}
			blockedEJBInvocations.clear();
		} else
			log.debug("No invocations to "+deployName+" can be resumed.");
	}

	public void setFreshEndpointClassLoader(ClassLoader freshEndpointClassLoader) {
		this.freshEndpointClassLoader = freshEndpointClassLoader;
		
	}

	/**
	 * Ends the deactivation: forgets the container and clears both neighbour lists and the
	 * manager's container list in place, so lists handed in through the setters are emptied too.
	 */
	private void cleanup() {
		container = null;
		if(neighbours!=null)
			neighbours.clear();
		if(remoteneighbours!=null)
			remoteneighbours.clear();
		if(componentManager.containers!=null)
			componentManager.containers.clear();
	}
}
