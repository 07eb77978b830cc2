/*
 * Returns the MD5 digest of a string's default-charset bytes as 32 lowercase hex characters, or
 * null if the digest fails.
 */
package com.wellera.model;

import java.security.MessageDigest;

public class Md5Utils {

    public  static String md5(String str){
        byte[] digest = null;
        byte input[] = str.getBytes();
        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        try{
            MessageDigest  messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(input);
            digest = messageDigest.digest();
            char hexChars[]=new char[32];
            int k=0;
            for (int i=0; i<16; i++) {
                byte b=digest[i];
                // Masking with 0xf strips the sign-extended bits; for example, byte 0xA7 (-89)
                // yields 'a' and then '7'.
                hexChars[k++]=hexDigits[b>>>4 & 0xf];
                hexChars[k++]=hexDigits[b&0xf];
            }
            return new String(hexChars);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
