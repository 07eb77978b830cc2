package com.wellera.model;

import java.security.MessageDigest;

public class Md5Utils {

    public  static String md5(String str){
        byte[] digesta = null;
        byte cc[] = str.getBytes();
        char s[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        try{
            MessageDigest  alga = MessageDigest.getInstance("MD5");
            alga.update(cc);
            digesta = alga.digest();
            char str2[]=new char[32];
            int k=0;
            for (int i=0; i<16; i++) {
                byte bytes=digesta[i];
                str2[k++]=s[bytes>>>4 & 0xf];
                str2[k++]=s[bytes&0xf];
            }
            String s2 = new String(str2);
            return s2;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
