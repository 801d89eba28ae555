/*
 * Encrypts UTF-8 text with AES in ECB mode with PKCS5 padding. The key is the UTF-8 bytes of a
 * 16-character password. The ciphertext is returned as Base64 text, encoded back to UTF-8 bytes.
 */
package com.iflytek.utility;

import com.iflytek.bli.Base64Encoder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES算法进行加密
 */
//@desc: 用AES算法加密
public class AesEncryptor {

	public static byte[] encrypt(final String content, final String pwd)
			throws Exception {
		if (null == content || pwd == null) {
			return null;
		}
		// A null input or a password that is not 16 characters returns null instead of throwing.
		// If any character takes more than one byte in UTF-8, the key is longer than 16 bytes.
		if (pwd.length() != 16) {
			return null;
		}

		byte[] raw = pwd.getBytes("utf-8");
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		byte[] byteContent = content.getBytes("utf-8");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] result = cipher.doFinal(byteContent);

		return Base64Encoder.encode(result).getBytes("utf-8"); // Base64编码
	}
}
