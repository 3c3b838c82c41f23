/*
 * The remote view of a counter: one call, increment, returning an int.
 */
package sample;

public interface Counter {
	int increment();
}
