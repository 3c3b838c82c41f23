package org.bravevex.duservice;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

public class JNDIUtil {
	/**
	 * Binds value at name, replacing what was bound there and creating the missing subcontexts
	 * on the way, so "Tran/Order" works before "Tran" exists.
	 */
	public static void rebind(Context ctx, String name, Object value) throws NamingException {
		Name n = ctx.getNameParser("").parse(name);
		Context sub = ctx;
		for (int i = 0; i < n.size() - 1; i++) {
			try {
				sub = (Context) sub.lookup(n.get(i));
			} catch (NameNotFoundException e) {
				sub = sub.createSubcontext(n.get(i));
			}
		}
		sub.rebind(n.get(n.size() - 1), value);
	}
}
