package org.bravevex.duservice.transaction;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * represent state in state machine.
 * one state is only dependent on the previous state(transaction).
 *
 */
public class State implements Serializable {

	private Hashtable nextStates = new Hashtable(); // key: eventName
													// value: the next state (State type)

	private Vector affected = new Vector();

	/**
	 * The vector is kept by reference, so later changes by the caller show through
	 * getTranquilityPorts.
	 */
	public State(Vector affectedPorts) {
		affected = affectedPorts;
	}

	/**
	 * known new state and its event
	 * @param eventName
	 * @param next
	 */
	public void setNextState(String eventName, State next) {
		// A second call with the same event name replaces the earlier target.
		nextStates.put(eventName, next);
	}
	
	/**
	 * Returns null when no transition is registered for the event.
	 */
	public State getStateAfterEvent(String eventName) {
		return (State)nextStates.get(eventName);
	}

	public Vector getTranquilityPorts() {
		return affected;
	}

	
}
