/*
 * Command-line tool and instance API that encrypt, decrypt or digest a string by delegating to
 * InnerEncryption, with the key fetched from KeyHolder by algorithm name. main rejects empty or
 * malformed arguments through check, then picks a mode from the first argument: "0" for keyed
 * encryption, "1" for a message digest and "old" for EncryptTool. Each mode prints its result, and
 * any exception is printed rather than thrown. The instance methods make the same encryptString
 * call and differ only in the type constant they pass and in whether the algorithm defaults to
 * AES.
 */
package com.huawei.bme.commons.encryption;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CommonTool {

	// 可逆算法
	private static final String REVERSIBLE = "AES";

	// 不可逆算法
	private static final String NO_REVERSIBLE = "SHA-256";
	
	// 加密
	private static final String ENCRYPT_TYPE = "encryption";
	
	// 解密
	private static final String DECRYPT_TYPE = "decryption";

	/**
	 * A first argument that prints usage instead of running; it is tested before check, so "-help"
	 * alone is accepted.
	 */
	private static final String OPT_HELP = "-help";

	/**
	 * @Title check
	 * @Description 根据需求校验参数
	 * @param args参数列表
	 * @return true:校验成功、false:校验失败
	 */
	private static boolean check(String[] args) {

		// With fewer than two arguments there is no input string, so {"0"} fails here.
		if (args.length < 2) {
			return false;
		}

		// Only the modes "0", "1" and "old" pass; anything else, such as "2", is refused before
		// main dispatches.
		if (!args[0].equals("0") && !args[0].equals("1")
				&& !args[0].equals("old")) {
			return false;
		}

		return true;
	}

	/*
	 * 加密 - 普通的命令行处理
	 * 
	 * @param args String[] 包括：命令、原文
	 */
	public static void main(String[] args) {

		// args[0] is read only after this guard, so a null or empty array cannot throw here.
		if (null == args || args.length <= 0) {
			printHelp();
			return;
		}
		if (args[0].equals(OPT_HELP)) {
			printHelp();
			return;
		}

		if (!check(args)) {
			System.out.println("format is error");
			printHelp();
			return;
		}

		try {
			// With exactly two arguments args[1] is the input and AES is used; with three or more,
			// args[1] names the algorithm and args[2] is the input, and later arguments are
			// ignored.
			if (args[0].equals("0")) {
				// without algorithm parameter
				if (args.length == 2) {
					System.out.println(new InnerEncryption().encryptString(
							args[1], KeyHolder.getKey(REVERSIBLE), REVERSIBLE, ENCRYPT_TYPE));
				} else {
					// with algorithm parameter
					System.out.println(new InnerEncryption().encryptString(
							args[2], KeyHolder.getKey(args[1]), args[1], ENCRYPT_TYPE));
				}

			} else if (args[0].equals("1")) {
				// without algorithm parameter
				if (args.length == 2) {
					// The digest path fetches no key; it passes only the input and the digest
					// algorithm name, SHA-256 by default.
					System.out.println(new InnerEncryption()
							.doEncryptByMessageDigest(args[1], NO_REVERSIBLE));
				} else {
					// with algorithm parameter
					System.out.println(new InnerEncryption().doEncryptByMessageDigest(
							args[2], args[1]));
				}

			} else {
				// Since check admits only three modes, this branch handles "old"; it always uses
				// AES and reads only args[1].
				EncryptTool tool = new EncryptTool();
				System.out.println(tool.encrypt(args[1], REVERSIBLE));
			}
		} catch (Exception ex) {
			// Key lookup and cipher failures end up here, so main returns without throwing.
			System.out.println("Error occured durring encrypting: " + ex);
		}

	} // main

	/**
	 * @Title printHelp
	 * @Description help
	 * @return void
	 */
	private static void printHelp() {
		System.out.println("Usage: encrypt string");
		System.out.println("");
		System.out
				.println("Encrypt 0 [algorithm] <password>");
		System.out
				.println("Password will be encrypted by reversible(0) algorithm.");
		System.out
				.println("The default reversible algorithm is AES. ");
		System.out.println("");
		System.out.println("Encrypt 1 [algorithm] <password>");
		System.out
				.println("Password will be encrypted by noReversible(1) algorithm.");
		System.out.println("The default noReversible algorithm is SHA-256.");
		System.out.println("Note:the password of console is userName+password");
		System.out
				.println("For example:Encrypt 1 sysadmin1234Aa,userName is sysadmin,password is 1234Aa");
		System.out.println("");
	
		System.out.println("Encrypt old <password>");
		System.out.println("Password will be encrypted by old algorithm");

	}

	/**
	 * @Title encrypt
	 * @Description 加密
	 * @param input 输入字符串
	 * @return String 加密后字符串
	 */
	public String encrypt(String input) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException,
			UnsupportedEncodingException {
		// Same as encrypt(input, "AES").
		return new InnerEncryption().encryptString(input, KeyHolder.getKey(REVERSIBLE), REVERSIBLE ,ENCRYPT_TYPE);
	}
	
	/**
	 * @Title encrypt
	 * @Description 加密
	 * @param input 输入字符串
	 * @param algorithm 加密算法
	 * @return String 加密后字符串
	 */
	public String encrypt(String input, String algorithm) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException,
			UnsupportedEncodingException {
		return new InnerEncryption().encryptString(input, KeyHolder.getKey(algorithm), algorithm, ENCRYPT_TYPE);
	}

	/**
	 * @Title parseEncrypt
	 * @Description 解密
	 * @param input 输入字符串
	 * @return String 解密后字符
	 */
	public String parseEncrypt(String input) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException,
			UnsupportedEncodingException {
		// Decryption makes the same encryptString call as encryption, with the same key lookup,
		// and passes DECRYPT_TYPE instead of ENCRYPT_TYPE.
		return new InnerEncryption().encryptString(input,
				KeyHolder.getKey(REVERSIBLE), REVERSIBLE, DECRYPT_TYPE);
	}
	
	/**
	 * @Title parseEncrypt
	 * @Description 解密
	 * @param input 输入字符串
	 *  @param algorithm 加密算法
	 * @return String 解密后字符
	 */
	public String parseEncrypt(String input, String algorithm) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException,
			UnsupportedEncodingException {
		return new InnerEncryption().encryptString(input,
				KeyHolder.getKey(algorithm), algorithm, DECRYPT_TYPE);
	}

}
