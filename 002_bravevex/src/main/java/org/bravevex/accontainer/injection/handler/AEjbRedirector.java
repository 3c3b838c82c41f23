/*
 * Single-method contract for moving whatever implements it to a new JNDI name.
 */
package org.bravevex.accontainer.injection.handler;

public interface AEjbRedirector {
	public void rebindJndiName(String newName);
}
