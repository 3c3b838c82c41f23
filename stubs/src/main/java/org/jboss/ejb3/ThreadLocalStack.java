/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3;

import java.util.ArrayDeque;

/**
 * A stack per thread.
 */
public class ThreadLocalStack<T> {
	private final ThreadLocal<ArrayDeque<T>> stack = new ThreadLocal<ArrayDeque<T>>() {
		@Override
		protected ArrayDeque<T> initialValue() {
			return new ArrayDeque<T>();
		}
	};

	public void push(T value) {
		stack.get().push(value);
	}

	/** Removes and returns the top, or null when the stack is empty. */
	public T pop() {
		return stack.get().poll();
	}

	/** The top, or null when the stack is empty. */
	public T get() {
		return stack.get().peek();
	}
}
