/*
 * Keeps one state-machine run (TranImpl) per object name, each built from the State array and
 * transition tables given to the constructor. createTran must be called for an object before
 * trigger or isInTransaction have any effect; for an unknown name trigger does nothing and
 * isInTransaction returns false. The synchronized queries isActive, isStarted and
 * getTranquilityPortNames scan every stored run. runNumber counts createTran calls, not state
 * transitions.
 */
package org.bravevex.duservice.transaction;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.jboss.logging.Logger;

public class TranManagerImpl implements TranManager {
	private static final Logger log = Logger.getLogger(TranManager.class);
	
	private Vector involvedPorts;

	// key: object name
	// value: transaction
	private Hashtable<String, TranImpl> transactions;

	private State[] states;

	private Hashtable[] nextStates;

	private String name;

	private int runNumber;

	/**
	 * transient, so the Method is left out of serialization and getTransactionmethod returns null
	 * on a deserialized copy.
	 */
	private transient Method transactionmethod;

	public Method getTransactionmethod() {
		return transactionmethod;
	}

	public TranManagerImpl(String name, Method method, String[] portNames, State[] states, Hashtable[] nextStates) {
		this.name = name;
		this.states = states;
		this.nextStates = nextStates;
		transactionmethod = method;

		transactions = new Hashtable<String, TranImpl>();

		involvedPorts = new Vector();

		// Duplicate port names are dropped in first-seen order, e.g. {"a","b","a"} gives [a, b].
		for (int i = 0; i < portNames.length; i++) {
			String portName = portNames[i];
			if (!involvedPorts.contains(portName))
				involvedPorts.add(portName);
		}
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// E.g. a manager named "orders" after two createTran calls prints "orders_2".
		return name + "_" + getRunNumber();
	}

	public int getRunNumber() {
		return runNumber;
	}

	public synchronized boolean isActive() {
		Iterator iterator = transactions.values().iterator();
		while (iterator.hasNext()) {
			TranImpl tran = (TranImpl) iterator.next();
			if (tran.isActive())
				return true;
		}
		return false;
	}

	public synchronized boolean isStarted() {
		Iterator iterator = transactions.values().iterator();
		while (iterator.hasNext()) {
			TranImpl tran = (TranImpl) iterator.next();
			if (tran.isStarted())
				return true;
		}
		return false;
	}

	/*
	 * trigger the transaction of the object according to eventName.
	 */
	public synchronized void trigger(String object, String eventName) {
		log.info("----- Trigger transaction. EventName = " + eventName + " -----");
		TranImpl tran = transactions.get(object);
		if (tran != null) {
			tran.trigger(eventName);
		}
	}

	public synchronized Vector getTranquilityPortNames() {
		Vector tranquilytyports = new Vector();

		// Ports from each run are appended without removing duplicates, so a port in two runs'
		// current states appears twice.
		for (TranImpl tran : transactions.values()) {
			tranquilytyports.addAll(tran.getTranquilityPortNames());
		}

		return tranquilytyports;
	}

	public Vector getAllInvolvedPorts() {
		return involvedPorts;
	}

	/*
	 * create a new transaction according to states and nextStates.
	 */
	public synchronized void createTran(String object) {
		// Every transaction uses the same State objects, and their links are rewritten on each
		// creation.
		TranImpl tran = new TranImpl(states, nextStates);
		// Calling createTran again for the same object replaces its run and still increments
		// runNumber.
		runNumber++;
		transactions.put(object, tran);
	}

	public boolean isStopped() {
		return false;
	}

	public synchronized boolean isInTransaction(String object) {
		TranImpl tran = transactions.get(object);
		// An object counts as in a transaction only while its run's current state has at least one
		// non-empty port name.
		if (tran != null && tran.isActive()) {
			return true;
		}
		return false;
	}

}
