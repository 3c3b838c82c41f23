/*
 * Declares the pair of string encrypt and decrypt methods that the AES and DES classes implement.
 */
package org.jboss.security;

public interface DSUserAndPassword {
    public String getEncrypt(String orig);
    public String getDecrypt(String encrypt);
}
