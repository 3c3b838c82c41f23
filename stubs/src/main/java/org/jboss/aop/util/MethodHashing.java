/* Stand-in for JBoss AS 5.1 (jboss-aop): written from the calls of the bravevex project. */
package org.jboss.aop.util;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The hash a client sends to name a method: the first 8 bytes of the SHA-1 of
 * "name(parameter types)return type". The declaring class is left out, so a business-interface
 * method and the bean method implementing it have the same hash.
 */
public class MethodHashing {
	public static long methodHash(Method method) {
		StringBuilder signature = new StringBuilder(method.getName()).append('(');
		for (Class<?> type : method.getParameterTypes())
			signature.append(type.getName()).append(';');
		signature.append(')').append(method.getReturnType().getName());
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					signature.toString().getBytes(StandardCharsets.UTF_8));
			long hash = 0;
			for (int i = 0; i < 8; i++)
				hash = (hash << 8) | (digest[i] & 0xFF);
			return hash;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
