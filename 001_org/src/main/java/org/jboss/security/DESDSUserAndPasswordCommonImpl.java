/*
 * Fulfils DSUserAndPassword with DES by passing "DES" to CommonTool, so the key comes from
 * KeyHolder's DES entry.
 */
package org.jboss.security;

import com.huawei.bme.commons.encryption.CommonTool;

public class DESDSUserAndPasswordCommonImpl implements DSUserAndPassword{

    private String algorithm = "DES";
    private CommonTool tool = new CommonTool();
	public DESDSUserAndPasswordCommonImpl(){
    }
    @Override
    public String getEncrypt(String orig) {
        String encrypt = null;
        
        try {
            encrypt = tool.encrypt(orig, algorithm);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        // Any exception from parseEncrypt is printed and turned into a null result.
        return decode;
    }

}
