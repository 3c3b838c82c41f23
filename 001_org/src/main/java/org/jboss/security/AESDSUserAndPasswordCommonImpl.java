/*
 * Fulfils DSUserAndPassword with AES by passing "AES" to CommonTool's encrypt and parseEncrypt
 * methods.
 */
package org.jboss.security;

import com.huawei.bme.commons.encryption.CommonTool;

public class AESDSUserAndPasswordCommonImpl implements DSUserAndPassword{

    private String algorithm = "AES";
    private CommonTool tool = new CommonTool();
	public AESDSUserAndPasswordCommonImpl(){
    }
    @Override
    public String getEncrypt(String orig) {
        String encrypt = null;
        
        try {
            encrypt = tool.encrypt(orig, algorithm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If CommonTool throws, the stack trace is printed and null is returned, so a caller sees
        // null instead of an exception.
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
