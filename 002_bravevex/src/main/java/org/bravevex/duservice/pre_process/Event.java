package org.bravevex.duservice.pre_process;

/**
 * An edge of the state machine: from state head to state tail on the named event.
 */
public class Event {
	private int head;
	private int tail;
	private String event;

	public Event(int head, int tail, String event) {
		this.head = head;
		this.tail = tail;
		this.event = event;
	}

	public int getHead() {
		return head;
	}

	public void setHead(int head) {
		this.head = head;
	}

	public int getTail() {
		return tail;
	}

	public void setTail(int tail) {
		this.tail = tail;
	}

	public String getEvent() {
		return event;
	}
}
