package org.bravevex.duservice.pre_process;

import java.util.LinkedList;
import java.util.List;

/**
 * The states (ids are line numbers, in the order they were added, the start state first) and
 * the events of a transaction method.
 */
public class StateMachine {
	private List<Integer> states = new LinkedList<Integer>();
	private List<Event> events = new LinkedList<Event>();
	private int start;
	private int end;

	public void addState(int state) {
		if (!states.contains(state))
			states.add(state);
	}

	public void addEvent(Event event) {
		events.add(event);
	}

	public List<Integer> getStates() {
		return states;
	}

	public int getStatesCount() {
		return states.size();
	}

	public List<Event> getEvents() {
		return events;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	/**
	 * Makes from and into one state: the events of from are moved to into and from is dropped.
	 */
	public void mergeStates(int from, int into) {
		if (from == into)
			return;
		for (Event e : events) {
			if (e.getHead() == from)
				e.setHead(into);
			if (e.getTail() == from)
				e.setTail(into);
		}
		states.remove(Integer.valueOf(from));
	}

	/**
	 * The state reached from state on the named event, or -1 when there is no such event.
	 */
	public int getstate(int state, String event) {
		for (Event e : events) {
			if (e.getHead() == state && e.getEvent().equals(event))
				return e.getTail();
		}
		return -1;
	}
}
