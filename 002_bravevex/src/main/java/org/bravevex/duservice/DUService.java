/*
 * JMX service bean that holds a DUServer, a list of remote IPs and a map from ENC name to JNDI
 * name. Port queries and neighbour searches are passed to the DUServer, so setDUServer must come
 * first or those calls throw NullPointerException. getEncName reads the map in reverse.
 */
package org.bravevex.duservice;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.bravevex.duservice.server.DUServer;
import org.jboss.system.ServiceMBeanSupport;

public class DUService extends ServiceMBeanSupport implements DUServiceMBean {
	private DUServer duserver;
	/**
	 * Duplicates are allowed, and getRemoteIP hands out this list itself.
	 */
	private List<String> IPs = new LinkedList<String>();
	/**
	 * Keyed by ENC name; a second addDenpendence with the same key replaces the JNDI name.
	 */
	private HashMap<String, String> dependences=new HashMap<String, String>();
	
	public void setDUServer(DUServer duServer) {
		this.duserver=duServer;
	}
	public DUServer getDUServer() {
		return duserver;
	}

	public Vector getTranquilityPorts(String name){
		return getDUServer().getTranquilityPorts(name);
	}
	
	public Vector getAllInvolvedPorts(String name){
		return getDUServer().getAllInvolvedPorts(name);
	}
	
	public void setTranquillity(String beanName) {
		
	}

	public List<String> getRemoteIP() {
		
		return this.IPs;
	}
	public void addRemoteIP(String IP) {
		this.IPs.add(IP);
		
	}
	public List<Object[]> getNeighbours(String name,Vector<Object> supplies,String IP) {
		List<Object[]>res=this.getDUServer().getNeighbours(name,supplies,IP);
		return res;
	}

	public void addDenpendence(String encName, String JndiName){
		dependences.put(encName, JndiName);
	}
	
	/**
	 * Scans every entry for values equal to JndiName. It returns null for a null name, an empty
	 * map or no match, and otherwise the matching ENC names in HashSet order.
	 */
	public Object[] getEncName(String JndiName){
		if(JndiName==null){
			log.warn("JndiName is null.");
			return null;
		}
		if(dependences==null||dependences.size()==0){
			return null;
		}
		Set<String> result=new HashSet<String>();
		for(Object key:dependences.keySet()){
			String jndi=(String)dependences.get(key);
			if(JndiName.equals(jndi))
				result.add((String)key);
		}
		if(result.size()==0)
			return null;
		
		return result.toArray();
	}
	
	
}
