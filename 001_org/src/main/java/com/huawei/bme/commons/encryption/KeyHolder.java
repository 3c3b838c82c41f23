package com.huawei.bme.commons.encryption;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

/**
 * Holds the fixed keys of the reversible algorithms, read once from keys.properties beside this
 * class, so text encrypted in one run decrypts in a later one.
 */
public class KeyHolder {

	private static final Properties KEYS = new Properties();

	static {
		InputStream in = KeyHolder.class.getResourceAsStream("keys.properties");
		try {
			KEYS.load(in);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("keys.properties can not be read", e);
		}
	}

	/**
	 * Returns the key stored under name; a name without a key is an unknown algorithm.
	 */
	public static byte[] getKey(String name) throws NoSuchAlgorithmException {
		String hex = KEYS.getProperty(name);
		if (hex == null) {
			throw new NoSuchAlgorithmException("no key for algorithm " + name);
		}
		return InnerEncryption.fromHex(hex);
	}
}
