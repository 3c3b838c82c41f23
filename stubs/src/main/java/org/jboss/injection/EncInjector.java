/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.injection;

/**
 * Fills one entry of a container's ENC (InjectionContainer.getEnc()). A container runs its ENC
 * injectors once, when it starts.
 */
public interface EncInjector {
	void inject(InjectionContainer container);
}
