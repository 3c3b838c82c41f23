/*
 * Checks each of three DSUserAndPassword codecs: text it encrypts decrypts back unchanged, and a
 * hex string it did not produce decrypts to null instead of throwing.
 */
package org.jboss.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DSUserAndPasswordTest {

	@Test
	public void codecsRoundTripAndRefuseGarbage() {
		DSUserAndPassword[] codecs = { new AESDSUserAndPasswordCommonImpl(),
				new DESDSUserAndPasswordCommonImpl(), new DESDSUserAndPasswordImpl() };
		for (DSUserAndPassword codec : codecs) {
			assertEquals("sa:pw", codec.getDecrypt(codec.getEncrypt("sa:pw")));
			assertNull(codec.getDecrypt("00112233445566778899AABBCCDDEEFF"));
		}
	}
}
