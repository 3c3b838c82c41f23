/*
 * Finds the "neighbours" of a container. It first collects the container's supply ports, each
 * taken as the first path segment of a business interface's JNDI name. It then scans the shared
 * containers collection for containers whose demand ports equal one of those supplies and also
 * appear among their TranManager's involved ports. computeLocalNeighbours runs this match here.
 * getRemoteNeighbours and computeRemoteNeighbours send the supplies to the DUService MBean at each
 * registered remote IP and merge the replies. Each neighbour comes back as an array of object
 * name, matched port and host address.
 */
package org.bravevex.duservice;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.bravevex.accontainer.ACContainer;
import org.bravevex.duservice.server.DUServer;
import org.bravevex.duservice.transaction.TranManager;
import org.jboss.logging.Logger;
import org.jboss.mx.util.MBeanProxyExt;

public class ComponentManager implements Serializable{

	private static final long serialVersionUID = -5324431617231926658L;

	private static final Logger log = Logger.getLogger(ComponentManager.class);
	
	/**
	 * Pool scanned by computeNeighbours; entries that are not ACContainer instances are passed
	 * over.
	 */
	public Collection<Object> containers=new HashSet<Object>();	
	
	public Vector<Object> computeSupplies(ACContainer container){
		ObjectName on = container.getObjectName();
		
		Vector<Object>supplies=new Vector<Object>();
		// split(",")[1] takes the second comma-separated part of the object name and throws
		// ArrayIndexOutOfBoundsException when the name has no comma.
		log.info("--1--computeNeighbours for AComponent: "+on.toString().split(",")[1]+" supplies ports (jndi):");
		for(Class clazz:container.getBusinessInterfaces()){
			String supply;
			try {
				supply = container.getEjbJndiName(clazz);
				// Keeps only the part before the first "/", so "Foo/remote" becomes the supply
				// "Foo".
				supply = supply.split("/")[0];
				log.info("\t"+supply);
				supplies.add(supply);
			} catch (NameNotFoundException e) {
				// An interface whose JNDI name cannot be found is printed and left out of the
				// supplies.
				e.printStackTrace();
			}
		}
		return supplies;
	}
	
	public List<Object[]> computeLocalNeighbours(DUServer duServer, ACContainer container,String IP) {
		Vector<Object> supplies= computeSupplies(container);
		
		// The name passed on is the second comma-separated part of container.toString();
		// computeNeighbours uses it only in a log line.
		return computeNeighbours(duServer, container.toString().split(",")[1], supplies,IP);
	}
	
	@SuppressWarnings("unchecked")
	public List<Object[]> computeNeighbours(DUServer duServer, String name,Vector<Object> supplies,String IP){
		List<Object[]> neighbours = new LinkedList<Object[]>();
		
		for (Iterator it = containers.iterator(); it.hasNext();) {
			Object con = it.next();
			if (!(con instanceof ACContainer)) {
				continue;
			}
			ACContainer neighbour = (ACContainer) con;

			ObjectName neighbourName=neighbour.getObjectName();
			
			Vector<Object> matchedDemands=new Vector<Object>();	
			
			Set<String> demands=neighbour.getDemands();
			log.info("--2--search neighbour AComponent "+neighbourName.toString().split(",")[1]+"  demands ports (jndi):");
			for(String port:demands){
				if(IP==null||IP.equals("localhost")){
					//如果时本地组件
					if(port.startsWith("jndi:")){
						log.info("demands: "+port);	//jndi:jnp://localhost:1099/PlaneBoyfriendBean/remote
						port=port.substring(5);
						matchedDemands.add(port);
					}else{
						log.info("demands: "+port);
						matchedDemands.add(port);
					}		
				}else if(port.startsWith("jndi:")){
					//如果是远程组件，其demands是指本地
					String ip="jndi:jnp://"+IP+":1099/";
					if(port.startsWith(ip)){
						log.info("demands: "+port+", IP= "+IP);	
						port=port.split(ip)[1].split("/")[0];
						matchedDemands.add(port);
					}
				}
				
				
			}
			
			for(Object demandValue:matchedDemands){
				// A demand must equal a supply here and also equal one of the neighbour's
				// transaction ports below before anything is added.
				if (supplies.contains(demandValue)) {
					log.info("--3--neighbour "+neighbourName.toString().split(",")[1]+"'s demand "+demandValue+" matchs AComponent "+name);
					try {
						// Bean name is the value after "=" in the second comma-separated part,
						// e.g. "...,key=Foo" gives "Foo".
						String beanName = neighbour.getObjectName().toString().split(",")[1].split("=")[1];
						TranManager tran = duServer.getTran(beanName);
						// A neighbour without a TranManager is skipped; the search goes on.
						if (tran == null) {
							// continue moves to the next matched demand of the same neighbour,
							// which looks up the TranManager again.
							continue;
						}

						Vector allTransactionPorts=tran.getAllInvolvedPorts();
						log.info("--*--beanName : "+beanName+" has T_ports:"+allTransactionPorts);
						for (int k = 0; k < allTransactionPorts.size(); k++) {
							String portName = (String) allTransactionPorts.elementAt(k);

							log.info("--**--"+beanName+" 's T_ports: "+portName+" compare with de:  "+demandValue);
							// One entry is added for each equal port name, so a port listed twice
							// yields two entries.
							if (portName.equals(demandValue)){
								
								// The third element is this host's own address, not one read from
								// the neighbour.
								InetAddress address = InetAddress.getLocalHost();
								String ip = address.getHostAddress();
								neighbours.add(new Object[]{neighbour.getObjectName(), demandValue,ip});
								log.info("--4---neighbour "+neighbourName.toString().split(",")[1]+"---added !---");

							}	
								
						}
			            
					} catch (ClassCastException e) {
						// A ClassCastException, for example from the String cast of a port, is
						// logged at debug level and ends the port scan for this demand only.
						log.debug(neighbourName.toString().split(",")[1]+
								" does not support transactions. Ignoring.");
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
				}
			}
		   

		}

		return neighbours;
	
	}
	
	public static DUServiceMBean getDuservice() {
		// Proxy to the DUService MBean registered in this server under OBJECT_NAME.
		DUServiceMBean duService = (DUServiceMBean)MBeanProxyExt.create(DUServiceMBean.class, DUServiceMBean.OBJECT_NAME);
		
        return duService;
	}
	
	public List<Object[]> getRemoteNeighbours(String IP,ACContainer container) throws NamingException, MalformedObjectNameException, NullPointerException, InstanceNotFoundException, MBeanException, ReflectionException, IOException{
		DUServiceMBean remoteDuservice=DUServiceUtil.getRemoteDuservice(IP);

		if(remoteDuservice==null){
			// A null proxy means the lookup at that IP failed, and the caller gets null rather
			// than an empty list.
			log.info("do not exit this IP neighbour.: "+IP);
			return null;
		}
		// This host's address is sent as the IP argument, so the remote side can match demands
		// aimed at this host.
		String ip = InetAddress.getLocalHost().getHostAddress();
		Vector<Object> supplies= computeSupplies(container);		
		return remoteDuservice.getNeighbours(container.toString().split(",")[1], supplies,ip);
	}
	/**
	 * 遍历所有远程IP，查看与本地ACContainer是否构成neighbour关系
	 */
	public List<Object[]> computeRemoteNeighbours(ACContainer container) {
		DUServiceMBean duservice= getDuservice();
		List<Object[]> remoteNeighbours = new LinkedList<Object[]>();
        List<String> remoteIPs = duservice.getRemoteIP();
        // With no remote IPs registered, the result is null, not an empty list.
        if(remoteIPs==null||remoteIPs.size()==0)
        	return null;
        
        for(String IP:remoteIPs){
        	try {
        		log.info("searching ip:"+IP+" for neighbours...");
				List<Object[]> result=getRemoteNeighbours(IP, container);
								
				// A null result makes addAll throw NullPointerException. The handler below prints
				// it, and that IP adds nothing.
				remoteNeighbours.addAll(result);
        			
				
			} catch (MalformedObjectNameException e) {
				e.printStackTrace();
			} catch (InstanceNotFoundException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (MBeanException e) {
				e.printStackTrace();
			} catch (ReflectionException e) {
				e.printStackTrace();
			} catch (NamingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
        }

        return remoteNeighbours;
	}
	
}
