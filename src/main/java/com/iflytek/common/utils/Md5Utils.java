/*
 * Hashes a string with MD5 and renders the digest as lowercase hexadecimal, two characters per
 * byte, so the result is 32 characters long.
 */
package com.iflytek.common.utils;

import java.security.MessageDigest;

public class Md5Utils {
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static final String md5(String s) {
        String result = null;
        try {
            // getBytes uses the platform default charset, so non-ASCII input hashes by that
            // encoding. A null string throws here, and the method then returns null.
            byte[] strTemp = s.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The shift runs on the sign-extended int, so the mask keeps only the high nibble;
                // byte 0xAB yields 'a' and then 'b'.
                str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                str[k++] = HEX_DIGITS[byte0 & 0xf];
            }
            result = new String(str);
        } catch (Exception e) {
        }
        return result;
	}
}
