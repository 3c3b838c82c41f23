package org.bravevex.duservice;

import javax.naming.Context;
import javax.naming.NamingException;

import org.jboss.util.naming.Util;

public class JNDIUtil {
	/**
	 * Binds value at name, replacing what was bound there and creating the missing subcontexts
	 * on the way, so "Tran/Order" works before "Tran" exists.
	 */
	public static void rebind(Context ctx, String name, Object value) throws NamingException {
		Util.rebind(ctx, name, value);
	}
}
