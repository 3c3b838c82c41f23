/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3.session;

import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import org.jboss.ejb3.Ejb3Registry;

/**
 * Turns the reference a session container binds at ejbName + "/remote" or "/local" into a new
 * business proxy on each lookup, which finds its container through that name on each call.
 */
public class SessionProxyObjectFactory implements ObjectFactory {
	static final String GUID = "guid";
	static final String VIEW = "view";

	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) {
		Reference ref = (Reference) obj;
		SessionContainer container = (SessionContainer) Ejb3Registry.getContainer((String) ref.get(GUID).getContent());
		List<Class<?>> interfaces = "remote".equals(ref.get(VIEW).getContent()) ? container.getRemoteInterfaces()
				: container.getLocalInterfaces();
		return container.createProxy(interfaces.toArray(new Class<?>[0]), container.getEjbName() + "/" + ref.get(VIEW).getContent(), null);
	}
}
