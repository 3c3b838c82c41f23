package com.huawei.bme.commons.encryption;

/**
 * The "old" algorithm: the same ciphers as CommonTool under keys of its own ("old." + algorithm
 * in keys.properties), so its output differs from CommonTool's for the same input.
 */
public class EncryptTool {

	private static final String OLD = "old.";

	public String encrypt(String input, String algorithm) throws Exception {
		return new InnerEncryption().encryptString(input, KeyHolder.getKey(OLD + algorithm),
				algorithm, "encryption");
	}

	public String parseEncrypt(String input, String algorithm) throws Exception {
		return new InnerEncryption().encryptString(input, KeyHolder.getKey(OLD + algorithm),
				algorithm, "decryption");
	}
}
