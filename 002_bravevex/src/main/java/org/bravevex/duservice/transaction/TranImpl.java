package org.bravevex.duservice.transaction;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One object's run through the state machine. Instances built from the same State array share
 * those State objects and their links.
 */
public class TranImpl implements Serializable {
	private State currentState;

	private State initialState;

	private int runNumber;

	/**
	 * states[0] is the start state. nextStates needs at least as many entries as states, or the
	 * loop throws ArrayIndexOutOfBoundsException.
	 */
	public TranImpl(State[] states, Hashtable[] nextStates) {
		currentState = states[0];
		initialState = states[0];

		int size = states.length;

		for (int i = 0; i < size; i++) {
			Hashtable table = nextStates[i];
			Enumeration events = table.keys();
			while (events.hasMoreElements()) {
				String eventName = (String) events.nextElement();
				String next = (String) table.get(eventName);
				// The text after the first character is an index into states: a value of "s2"
				// links to states[2]. A non-numeric tail throws NumberFormatException.
				int n = Integer.parseInt(next.substring(1));
				states[i].setNextState(eventName, states[n]);
			}
		}
	}

	@Override
	public String toString() {
		return "$transaction_" + getRunNumber();
	}

	/**
	 * an integer number which is increased by one whenever the transaction
	 * moves to a next state.
	 * 
	 * @return the number of state transitions so far
	 */
	public int getRunNumber() {
		return runNumber;
	}

	/**
	 * 
	 * @return true if the tranquility ports are not empty
	 */
	public boolean isActive() {
		// Empty names do not count as ports. Each remove drops one "", and size passes remove them
		// all: ["", "p1", ""] becomes ["p1"], which is active.
		Vector v = currentState.getTranquilityPorts();
		if (v == null || v.size() == 0)
			return false;
		else {
			// Works on a copy so the state's own vector keeps its entries.
			Vector r = new Vector(v);
			int i, size = v.size();
			for (i = 0; i < size; i++)
				r.remove("");

			if (r == null || r.size() == 0)
				return false;
			else
				return true;
		}
	}

	/**
	 * 
	 * @return true while a run is under way: from its first trigger until End brings it back to
	 *         the start state
	 */
	public boolean isStarted() {
		if (currentState != initialState)
			return true;
		else
			return false;
	}

	public boolean isStopped() {
		return false;
	}

	/**
	 * 
	 * @return current state
	 */
	public State getCurrentState() {
		return currentState;
	}

	/**
	 * An unknown event leaves both the state and the run number unchanged.
	 */
	public void trigger(String eventName) {
		State next = currentState.getStateAfterEvent(eventName);
		if (next != null) {
			currentState = next;
			runNumber++;
		}
	}

	public Vector getTranquilityPortNames() {
		return currentState.getTranquilityPorts();
	}

}
