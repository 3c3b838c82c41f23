package org.bravevex.duservice.pre_process;

/**
 * An open if, else or while of the method body: its indentation, its key ("if-cond"), the state
 * before it and the state its body ends in.
 */
public class ControlFlow {
	private int tab;
	private String key;
	private int begin;
	private int end;

	public ControlFlow(int tab, String key, int begin, int end) {
		this.tab = tab;
		this.key = key;
		this.begin = begin;
		this.end = end;
	}

	public int getTab() {
		return tab;
	}

	public String getKey() {
		return key;
	}

	public int getBegin() {
		return begin;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}
}
