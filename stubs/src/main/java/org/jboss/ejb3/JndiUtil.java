/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.spi.NamingManager;

public class JndiUtil {
	/**
	 * Looks name up in ctx. A LinkRef found there (or on the way) is followed to the global name
	 * it links to, and a Reference is turned into its object, so the caller gets the real object
	 * also from naming services that return links and references as they are.
	 */
	public static Object lookup(Context ctx, String name) throws NamingException {
		Object obj = ctx.lookup(name);
		while (obj instanceof LinkRef)
			obj = new InitialContext(ctx.getEnvironment()).lookup(((LinkRef) obj).getLinkName());
		if (obj instanceof Reference) {
			try {
				obj = NamingManager.getObjectInstance(obj, null, ctx, ctx.getEnvironment());
			} catch (NamingException e) {
				throw e;
			} catch (Exception e) {
				NamingException ne = new NamingException("Cannot resolve the reference bound at " + name);
				ne.setRootCause(e);
				throw ne;
			}
		}
		return obj;
	}
}
