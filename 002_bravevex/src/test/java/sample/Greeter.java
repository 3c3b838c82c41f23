/*
 * The remote view of a greeter: greet turns a name into a String.
 */
package sample;

public interface Greeter {
	String greet(String name);
}
