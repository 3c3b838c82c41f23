/*
 * Tests CommonTool's command line through what it prints. run swaps System.out for a buffer, calls
 * main, and restores the stream in finally so a throwing main cannot leave output captured. The
 * arguments are a mode ("0", "1" or "old"), an optional algorithm and then the text.
 */
package com.huawei.bme.commons.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CommonToolTest {

	private static String run(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			CommonTool.main(args);
		} finally {
			System.setOut(old);
		}
		return buf.toString().trim();
	}

	@Test
	public void reversibleModeRoundTrips() throws Exception {
		CommonTool tool = new CommonTool();
		String aes = run("0", "secret");
		assertEquals("secret", tool.parseEncrypt(aes));
		// Encryption under the fixed key is repeatable, so encrypting again must reproduce the
		// printed text exactly.
		assertEquals(aes, tool.encrypt("secret"));
		String des = run("0", "DES", "secret");
		assertEquals("secret", tool.parseEncrypt(des, "DES"));
		// Another algorithm under its own key must give different cipher text for the same input.
		assertNotEquals(aes, des);
	}

	@Test
	public void digestMode() {
		assertEquals("2BB55716C50F5EA36B72593E691495A358154FF7F9628F40D2967FAF59F99F55", run("1", "secret"));
		assertEquals("5EF50BDFAEBA5BE9DABDC9804099A663", run("1", "MD5", "secret"));
	}

	@Test
	public void oldModeUsesEncryptTool() throws Exception {
		String old = run("old", "secret");
		assertEquals("secret", new EncryptTool().parseEncrypt(old, "AES"));
		// The old keys differ from CommonTool's, so the two outputs for "secret" differ.
		assertNotEquals(run("0", "secret"), old);
	}

	@Test
	public void helpAndFormatErrors() {
		String help = run();
		assertTrue(help.startsWith("Usage: encrypt string"));
		assertEquals(help, run("-help"));
		// Carriage returns are stripped so the expected "\n" matches whichever line separator the
		// output used.
		assertEquals("format is error\n" + help, run("2", "x").replace("\r", ""));
		assertEquals("format is error\n" + help, run("0").replace("\r", ""));
	}

	@Test
	public void unknownAlgorithmPrintsError() {
		// An unknown algorithm in either mode ends in a printed error line rather than an
		// exception out of main.
		assertTrue(run("0", "NOPE", "secret").startsWith("Error occured durring encrypting: "));
		assertTrue(run("1", "NOPE", "secret").startsWith("Error occured durring encrypting: "));
	}
}
