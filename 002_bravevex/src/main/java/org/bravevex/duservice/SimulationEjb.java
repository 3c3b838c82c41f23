/*
 * Walks a dom4j element tree two levels deep. Under each child of the root, every element named
 * "transaction" sets tranName to its name attribute, so the last one found wins.
 */
package org.bravevex.duservice;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.dom4j.Element;

public class SimulationEjb {
	 private Element root;
	 private Set<String> demands=new HashSet<String>();
	 private Hashtable<String, Object[]> transactions= new Hashtable<String, Object[]>();
	 
	 private String tranName;
	 public SimulationEjb(Element root){
		 this.root=root;
	 }

	/**
	 * Only the root's grandchildren are checked; deeper elements are never visited.
	 */
	public void processBpel() {
		
		  Iterator<Element> iterator = root.elementIterator();
		  
		  while(iterator.hasNext()){
			  Element child=(Element)iterator.next();
			  Iterator<Element> childs = child.elementIterator();
				  
			  while(childs.hasNext()){
				  Element invoke=(Element) childs.next();
				 
				  if (invoke.getName().equals("transaction")
								
									)
					  tranName=invoke.attributeValue("name");
					  
				  else if (invoke.getName().equals("invoke")){
			
					  
				}
					  
						  
					
			 }
			  
			  
				
		  }
	  }
}
