package org.bravevex.duservice.transferstate;

import java.io.FileNotFoundException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import org.bravevex.accontainer.stateful.StatefulACContainer;
import org.bravevex.acomponent.api.controller.AttributeController;
import org.bravevex.duservice.transferstate.xmlreader.XMLReader;
import org.bravevex.duservice.transferstate.xmlreader.XMLReader.Mapping;
import org.jboss.logging.Logger;

/**
 * Copies the state of an old object graph into instances of new classes, as the XML mapping for
 * the container's EJB name directs. converted maps old objects to results. created queues
 * holder instances built by setField. completed queues instances built by constructNew.
 */
public class StateTransfer {
	private static final Logger log = Logger.getLogger(StateTransfer.class);

	private ClassLoader loader;
	
	private IdentityHashMap<Object, Object> converted;
	private Hashtable<Object, Object> created;
	private Hashtable<Object, Object> completed;
	private XMLReader xml;
	private Vector<Mapping> mappings;
	
	private AttributeController attrctrl;
	
	/**
	 * If the XML file is missing, the error is only logged: xml stays null and mappings stays
	 * empty.
	 */
	public StateTransfer(StatefulACContainer con, AttributeController attrctrl) {
		converted = new IdentityHashMap<Object, Object>();
		created = new Hashtable<Object, Object>();
		completed = new Hashtable<Object, Object>();
		loader = con.getClassloader();
		mappings = new Vector<Mapping>();
		try {
			readXML(con);
		} catch (FileNotFoundException e) {
			log.error("fail to reading the xml to transfer state.");
		}
		this.attrctrl = attrctrl;
	}

	public void readXML(StatefulACContainer con) throws FileNotFoundException {
		xml = new XMLReader(con.getEjbName());
		mappings = xml.map_var;
	}

	/**
	 * recursively transfer every property of the old state into new state
	 * 
	 * @param oldbean
	 *            : the old state to be mapped
	 * @return the new state mapped to be replaced
	 */
	public Object transferState(Object oldbean) {
		// Returns null for an object that is not a component class and was not converted before,
		// and for one whose class has no new class.
		Object newValue = null;
		Object converted = getConvertedObject(oldbean);

		if (converted == null && isComponentClass(oldbean.getClass())) { // only component classes not yet converted are transferred
			Object newbean = constructNew(oldbean);
			if (newbean == null)
				return null;
			// Recorded before the fields are walked, so a reference back to oldbean resolves to
			// newbean instead of recursing again.
			storeConverted(oldbean, newbean);
			for (int index = 0; index < xml.map_var.size(); index++) {
				Mapping mapping = (Mapping) xml.map_var.elementAt(index);
				if (mapping.unit1.ContainedIn != null && mapping.unit1.ContainedIn.equals(oldbean.getClass().getName())) {
					if (mapping.unit2.ContainedIn != null) {
						// Recursion moves the controller via changeContent, so it is pointed at
						// oldbean again for each mapping.
						attrctrl.setContent(oldbean);
						try {
							Object oldValue = attrctrl.getVariable(mapping.unit1.Name);
							if (oldValue != null && isComponentClass(oldValue.getClass())) {
								attrctrl.changeContent(mapping.unit1.Name);
								newValue = transferState(oldValue);
							} else if (oldValue != null && isArray(oldValue)) {
								if (isComponentClass(oldValue.getClass().getComponentType())) {
									Object newArray = ConstructNewArray(oldValue);
									int arraylength = Array.getLength(newArray);
									// Elements are copied up to the first null slot. Slots after
									// it stay null in the new array even if the old array has
									// values there.
									for (int arrayindex = 0; arrayindex < arraylength; arrayindex++) {
										if (Array.get(oldValue, arrayindex) != null) {
											attrctrl.changeContent(mapping.unit1.Name, arrayindex);
											Object element = transferState(Array.get(oldValue, arrayindex));
											Array.set(newArray, arrayindex, element);
											// The recursive call left the controller on the
											// element, so it is reset before the next element.
											attrctrl.setContent(oldbean);
										} else {
											break;
										}
									}
									newValue = newArray;
								} else {
									newValue = oldValue;
								}
							} else {
								newValue = oldValue;
							}
							// For these classes the value goes into a holder found or built by
							// setField under unit2.ContainedIn, not into newbean.
							if (isDirectchanged(oldbean)) {// the nature of instance is changed rather than the variables
								setField(newValue, mapping.unit2.ContainedIn, mapping.unit2.Name);
							} else {
								Field nf = newbean.getClass().getDeclaredField(mapping.unit2.Name);
								nf.setAccessible(true);
								nf.set(newbean, newValue);
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (NoSuchFieldException e) {
							// A field missing from the new class skips only this mapping.
							continue;
						}
					}
				}
			}
			return newbean; // new bean construct by all mapped variables.
		}

		return converted; // not needed transferring
	}

	/**
	 * construct the object according to the class name
	 * 
	 * @param name
	 *            : class name
	 * @return : the object constructed according to the name
	 */
	protected Object construct(String name) {
		// Needs an accessible no-argument constructor, loaded through the container's class
		// loader. Returns null after printing on any failure.
		Object newobject = null;
		try {
			Class<?> changedclass = loader.loadClass(name);
			newobject = changedclass.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return newobject;
	}

	/**
	 * construct the object according to the old one
	 * 
	 * @param oldbean
	 *            : the old state
	 * @return : the object constructed according to the old state.
	 */
	protected Object constructNew(Object oldbean) {
		// Reuses an instance already queued in created for the new class name before building a
		// fresh one. A holder that setField started filling thus becomes the bean. Every result is
		// queued in completed, with its list of set fields.
		Object newobject = null;
		StateUnit unit = new StateUnit();
		String newbeanname = (String) xml.map_type.get(oldbean.getClass().getName());
		
		if(newbeanname == null) {
			log.debug("Fail to find the new bean to construct.");
			return null;
		}
		if (created.containsKey(newbeanname)) {
			@SuppressWarnings("rawtypes")
			Queue q = (Queue) created.get(newbeanname);
			unit = (StateUnit) (q.poll());
			newobject = unit.stateunit;
			// Empty queues are dropped, so a present key means at least one waiting instance.
			if (q.isEmpty()) {
				created.remove(newbeanname);
			}
		}
		if (newobject == null) {
			newobject = construct(newbeanname);
			unit.stateunit = newobject;
		}
		if (completed.containsKey(newbeanname)) {
			Queue<StateUnit> q = (Queue<StateUnit>) completed.get(newbeanname);
			q.offer(unit);
		} else {
			Queue<StateUnit> q = new LinkedBlockingQueue<StateUnit>();
			q.offer(unit);
			completed.put(newbeanname, q);
		}
		return newobject;
	}

	/**
	 * construct the array of new objects according to the old array
	 * 
	 * @param oldarray
	 *            : the old array
	 * @return : the array constructed according to the old array
	 */
	protected Object ConstructNewArray(Object oldarray) {
		// Same length as the old array, with the component type taken from map_type. Returns null
		// when there is no mapping or the class cannot be loaded.
		Object newarray = null;
		int length = Array.getLength(oldarray);
		String newbeantype = (String) xml.map_type.get(oldarray.getClass().getComponentType().getName());
		if(newbeantype == null) {
			log.debug("Fail to find the new bean to construct new array.");
			return null;
		}
		try {
			Class<?> componentType = loader.loadClass(newbeantype);
			newarray = Array.newInstance(componentType, length);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return newarray;
	}

	/**
	 * check whether the object has been converted.
	 *
	 * @param old
	 *            the old object to be searched
	 * @return the new object converted by the old
	 */
	public Object getConvertedObject(Object old) {
		return converted.get(old);
	}

	/**
	 * store the converted object in the table with the old object as a key.
	 * 
	 * @param old
	 *            : the old object that is the key of the table
	 * @param neww
	 *            : the converted object as the value related to the key
	 */
	public void storeConverted(Object old, Object neww) {
		converted.put(old, neww);
	}

	/**
	 * is the class one of the component classes.
	 *
	 * @param o
	 *            the class to be checked
	 * @return true if the class is listed as a component class; otherwise
	 *         returns false
	 */
	public boolean isComponentClass(Class<?> o) {
		return xml.componentclass.contains(o.getName());
	}

	/**
	 * check whether the object is an array
	 * 
	 * @param o
	 *            : the object to be checked
	 * @return : true if it is an array or false not
	 */
	public boolean isArray(Object o) {
		return o.getClass().isArray();
	}

	/**
	 * check whether the state of the object is directly set to another object.
	 * 
	 * @param o
	 *            : the object to be checked
	 * @return : true for alteration directly or false not.
	 */
	public boolean isDirectchanged(Object o) {
		return xml.directchangedclass.contains(o.getClass().getName());
	}

	/**
	 * check whether the instance of the object is changed to a new instance. only the old state will be reserved for setting.
	 * 
	 * @param o
	 *            : the object to be checked
	 * @return : true or false
	 */
	public boolean isInDirectchanged(Object o) {
		return xml.indirectchangedclass.contains(o.getClass().getName());
	}

	/**
	 * set the field of the object to a new value.
	 * 
	 * @param newvalue : the new value for the field
	 * @param containedin: the containedin of the instance setted 
	 * @param fieldname: the field to be setted
	 * @throws SecurityException
	 * @throws NoSuchFieldException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	protected void setField(Object newvalue, String containedin, String fieldname) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		// Looks for a holder of class containedin that lacks this field: first in completed, then
		// in created, else it constructs one. Each unit records the fields it received, so one
		// instance gets each field at most once. A second value for the same field goes to another
		// instance.
		String key = containedin;
		StateUnit result = isContained(completed, key, fieldname);
		Object res = result.stateunit;
		if (res != null) {
			Field f = res.getClass().getDeclaredField(fieldname);
			f.setAccessible(true);
			f.set(res, newvalue);
			addToHash(completed, key, result);
			return;
		}
		result = isContained(created, key, fieldname);
		res = result.stateunit;
		if (res != null) {
			Field f = res.getClass().getDeclaredField(fieldname);
			f.setAccessible(true);
			f.set(res, newvalue);
			addToHash(created, key, result);
			return;
		}
		// A newly built holder must itself be attached to its container. This is done through a
		// mapping whose unit2.Type is this class, recursing upward.
		res = construct(containedin);
		if (res == null)
			return;
		Field f = res.getClass().getDeclaredField(fieldname);
		f.setAccessible(true);
		f.set(res, newvalue);
		result.stateunit = res;
		result.fields.addElement(fieldname);
		addToHash(created, key, result);
		
		int index = 0;
		boolean full = false;
		// mapping.fields records which field names have already had a holder attached through that
		// mapping. Each matching mapping therefore takes one holder per field name.
		for(index = 0; index < mappings.size(); index++) {
			Mapping mapping = (Mapping) mappings.elementAt(index);
			if(mapping.unit2.Type.equals(containedin)) {
				full = true;
				if(!mapping.fields.contains(fieldname)) {
					mapping.fields.addElement(fieldname);
					setField(res, mapping.unit2.ContainedIn, mapping.unit2.Name);
					break;
				}
			}
		}
		// When every matching mapping already has this field, they are appended again and the
		// search runs once more. The appended entries are the same Mapping objects, so clearing
		// their fields also clears the originals.
		if(index == mappings.size() && full == true) {
			int size = mappings.size();
			for(index = 0; index < size; index++) {
				Mapping mapping = (Mapping) mappings.elementAt(index);
				if(mapping.unit2.Type.equals(containedin)) {
					Mapping nmapping = mapping;
					nmapping.fields.clear();
					mappings.addElement(nmapping);
				}
			}		
			for(index = 0; index < mappings.size(); index++) {
				Mapping mapping = (Mapping) mappings.elementAt(index);
				if(mapping.unit2.Type.equals(containedin)) {
					full = true;
					if(!mapping.fields.contains(fieldname)) {
						mapping.fields.addElement(fieldname);
						setField(res, mapping.unit2.ContainedIn, mapping.unit2.Name);
						break;
					}
				}
			}	
		}
	}
	
	/**
	 * look in the hashtable under the key(containedin) for an instance whose field(fieldname) is not yet set.
	 * if found, the field is marked as set and the instance is taken out of its queue.
	 * 
	 * @param hash : the created instances
	 * @param key the containedin
	 * @param fieldname the field name
	 * @return the unit holding the instance if found; otherwise an empty unit.
	 */
	protected StateUnit isContained(Hashtable hash, String key, String fieldname) {
		// Takes the first unit still lacking fieldname and marks it. The caller must put the unit
		// back with addToHash.
		StateUnit res = new StateUnit();
		if (hash.containsKey(key)) {
			@SuppressWarnings("rawtypes")
			Queue q = (Queue) hash.get(key);
			Iterator<?> ite = q.iterator();
			while (ite.hasNext()) {
				StateUnit unit = (StateUnit) ite.next();
				if(!unit.fields.contains(fieldname)) {					
					res = unit;
					res.fields.addElement(fieldname);
					q.remove(unit);
					if (q.isEmpty())
						hash.remove(key);
					break;
				} else {
					continue;
				}
			}
		}
		return res;
	}
	
	/**
	 * Appends to the key's queue, creating it on first use. LinkedBlockingQueue is unbounded here,
	 * so offer always succeeds.
	 */
	protected void addToHash(Hashtable hash, String key, StateUnit unit) {
		if (hash.containsKey(key)) {
			@SuppressWarnings("unchecked")
			Queue<StateUnit> q = (Queue<StateUnit>) hash.get(key);
			q.offer(unit);
		} else {
			Queue<StateUnit> q = new LinkedBlockingQueue<StateUnit>();
			q.offer(unit);
			hash.put(key, q);
		}
	}
	
	/**
	 * A new instance together with the names of the fields already set on it.
	 */
	public class StateUnit {
		public Object stateunit;
		public Vector fields = new Vector();
	}
}
