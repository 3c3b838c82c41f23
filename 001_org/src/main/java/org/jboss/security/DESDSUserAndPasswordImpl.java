/*
 * Fulfils DSUserAndPassword with DES by delegating to EncryptTool rather than CommonTool.
 */
package org.jboss.security;

import com.huawei.bme.commons.encryption.EncryptTool;

public class DESDSUserAndPasswordImpl implements DSUserAndPassword{

    private String algorithm = "DES";
    private EncryptTool tool = new EncryptTool();
	public DESDSUserAndPasswordImpl(){
    }
    @Override
    public String getEncrypt(String orig) {
        String encrypt = null;
        
        try {
            encrypt = tool.encrypt(orig, algorithm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If EncryptTool throws, its stack trace is printed and null is returned.
        return encrypt;
    }

    @Override
    public String getDecrypt(String encrypt) {
        String decode = null;
        try {
            decode = tool.parseEncrypt(encrypt, algorithm);
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return decode;
    }

}
