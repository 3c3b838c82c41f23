/*
 * Links an ENC name to a global JNDI name and can later repoint that link. inject binds the name
 * in the container's ENC as a LinkRef to the mapped name, records the dependency with
 * DUServiceUtil, and keeps the ENC so that rebindJndiName can rebind the same entry afterwards.
 */
package org.bravevex.accontainer.injection;

import java.io.Serializable;

import javax.naming.Context;
import javax.naming.LinkRef;
import javax.naming.NamingException;

import org.bravevex.accontainer.injection.handler.AEjbRedirector;
import org.bravevex.duservice.DUServiceUtil;
import org.jboss.injection.EncInjector;
import org.jboss.injection.InjectionContainer;
import org.jboss.logging.Logger;
import org.jboss.util.naming.Util;

public class AEjbEncInjector implements EncInjector, AEjbRedirector,
		Serializable {

	private static final long serialVersionUID = 9193810449419237302L;
	private static final Logger log = Logger.getLogger(AEjbEncInjector.class);
	private String jndiName;
	private String encName;
	private Context enc;

	public AEjbEncInjector(String name, String mappedName) {
		this.jndiName = mappedName;
		this.encName = name;
	}

	public void inject(InjectionContainer container) {
		if (jndiName != null && !jndiName.equals("")) {
			try {
				log.debug(" " + encName + " --> " + jndiName);
				// The context is kept in a field because rebindJndiName has no container and
				// reuses it, so inject must run before any rebind.
				enc = container.getEnc();
				Util.rebind(enc, encName, new LinkRef(jndiName));
				//add ref jndi name 
				DUServiceUtil.addDenpendence(encName, jndiName);
			} catch (NamingException e) {
				throw new RuntimeException("could not bind enc name '"
						+ encName + e.getMessage());
			}
		} else {
			throw new RuntimeException("Failed to populate ENC: " + encName
					+ " global jndi name was null.");
		}
	}

	/**
	 * Get the injected JNDI name
	 * 
	 * @return The jndi name to be injected
	 */
	public String getJndiName() {
		return jndiName;
	}

	/**
	 * Set the injected JNDI name and rebind the ENC entry to it.
	 * 
	 * @param jndiName the new global jndi name
	 */
	public void rebindJndiName(String jndiName) {
		// The new name is stored before it is checked, so a null or empty name is kept even though
		// the call then throws; unlike inject, this records no dependency.
		this.jndiName = jndiName;
		if (jndiName != null && !jndiName.equals("")) {
			try {
				log.info(" " + encName + " --> " + jndiName);
				Util.rebind(enc, encName, new LinkRef(jndiName));
			} catch (NamingException e) {
				throw new RuntimeException("could not bind enc name '"
						+ encName + e.getMessage());
			}
		} else {
			throw new RuntimeException("Failed to populate ENC: " + encName
					+ ".The new global jndi name was null.");
		}
	}
}
