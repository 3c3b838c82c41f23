/*
 * Encrypts or decrypts text with a given raw key through a JCE Cipher, and digests text through
 * MessageDigest. Text goes in as UTF-8 bytes, and binary results come out as upper-case hex, two
 * characters per byte. toHex and fromHex are the shared codec; KeyHolder also uses fromHex to turn
 * its stored keys into bytes.
 */
package com.huawei.bme.commons.encryption;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption with a given key, and digests. Cipher text and digests are written as
 * upper-case hex.
 */
public class InnerEncryption {

	private static final String ENCRYPT_TYPE = "encryption";

	private static final String CHARSET = "UTF-8";

	/**
	 * type "encryption" encrypts input, any other type decrypts it.
	 */
	public String encryptString(String input, byte[] key, String algorithm, String type)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		// The algorithm string serves both as the Cipher transformation and as the key spec's
		// algorithm, so a bare name such as "AES" leaves mode and padding to the provider's
		// defaults.
		Cipher cipher = Cipher.getInstance(algorithm);
		SecretKeySpec spec = new SecretKeySpec(key, algorithm);
		// Comparing on the constant lets a null type fall through to decryption instead of
		// throwing.
		if (ENCRYPT_TYPE.equals(type)) {
			cipher.init(Cipher.ENCRYPT_MODE, spec);
			return toHex(cipher.doFinal(input.getBytes(CHARSET)));
		}
		cipher.init(Cipher.DECRYPT_MODE, spec);
		return new String(cipher.doFinal(fromHex(input)), CHARSET);
	}

	public String doEncryptByMessageDigest(String input, String algorithm)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		return toHex(digest.digest(input.getBytes(CHARSET)));
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// b & 0xFF widens the signed byte to 0..255, so %02X always gives two digits: byte -1
			// prints "FF" and byte 10 prints "0A".
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	static byte[] fromHex(String hex) {
		// Two hex digits make one byte; for example, "0AFF" gives 10 and then (byte) 255, which is
		// -1.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
