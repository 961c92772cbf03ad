/*
 * Hashes bytes into lowercase hex text, derives a signature from an app id, a callback code and a
 * sign string, and compares two byte arrays element by element.
 */
package com.zallarix.zm.authsdk.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	
	// Digests the bytes and returns the result as a lowercase hex string, or null if the algorithm is missing.
    public static final String md5Hex(byte[] bts)
    {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9','a', 'b', 'c', 'd', 'e', 'f' };
        String md5Str = null;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            messageDigest.update(bts);
            byte[] md = messageDigest.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The & 0xf is needed because the byte is sign-extended to int before the shift:
                // byte 0xA7 (-89) gives high index 10 ('a') and low index 7 ('7').
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            md5Str = new String(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Str;
    }

	public static byte[] signature(String appId, int callbackCode, String signString) {
		StringBuffer sBuffer = new StringBuffer();
		if(!TextUtils.isEmpty(appId)){
			sBuffer.append(appId);
		}
		sBuffer.append(callbackCode).append(signString).append("");
		String s = sBuffer.toString();
		// Only the characters at indexes 1 through 8 of the built string are hashed, so it must be
		// at least 9 characters long or substring throws; the result is the bytes of the hex text,
		// not the raw digest.
		return md5Hex(s.substring(1, 9).getBytes()).getBytes();
	}
	
	public static boolean checkSumConsistent(byte[] checkSum1, byte[] checkSum2) {
		
		// Null or empty input on either side counts as inconsistent.
		if(checkSum1==null || checkSum1.length==0 || checkSum2==null || checkSum2.length==0){
			SdkLog.print("SDK.Md5Util , checkSumConsistent ,checkSumConsistent fail , invalid arguments");
			return false;
		}
		if(checkSum1.length!=checkSum2.length){
			SdkLog.print("SDK.Md5Util , checkSumConsistent ,checkSumConsistent fail , length is diffent");
			return false;
		}
		for(int i=0;i<checkSum1.length;i++){
			if(checkSum1[i]!=checkSum2[i]){
				return false;
			}
		}
		return true;
	}
}
