/*
 * Management interface of DUService. The fixed OBJECT_NAME lets local proxies and proxies made
 * over a remote RMI adaptor reach the same bean.
 */
package org.bravevex.duservice;

import java.util.List;
import java.util.Vector;

import javax.management.ObjectName;

import org.bravevex.duservice.server.DUServer;
import org.jboss.mx.util.ObjectNameFactory;
import org.jboss.system.ServiceMBean;

public interface DUServiceMBean extends ServiceMBean{
	
    /**
     * Built once when the interface loads. DUServiceUtil and ComponentManager use it for every
     * lookup, local or remote.
     */
    ObjectName OBJECT_NAME = ObjectNameFactory.create(
        "org.bravevex.duservice:service=DUService"
    );
    
    
	public abstract void setDUServer(DUServer duServer);
	
	public abstract DUServer getDUServer();
	
	
	Vector getAllInvolvedPorts(String name);
	Vector getTranquilityPorts(String name);
	
	
	void setTranquillity(String beanName);

	/**
	 * Returns the live list held by DUService, so callers see later addRemoteIP calls.
	 */
	public abstract List<String> getRemoteIP();
	
	public void addRemoteIP(String IP);
	/**
	 * get the neighbours of the localhost
	 * 每个dusever保留remote Host ip的lsit,以供计算neighbour使用
	 * 1、计算localhost的neighbours,即duserver.getNeighbours；
	 * 2、计算remote host的neighbours:远程调用duservice.getNeighbours
	 */
	public List<Object[]> getNeighbours(String name,Vector<Object> supplies,String IP);
		
	public void addDenpendence(String encName, String JndiName);
	
	/**
	 * Null when no ENC name maps to the given JNDI name.
	 */
	public Object[] getEncName(String JndiName);
	
}
