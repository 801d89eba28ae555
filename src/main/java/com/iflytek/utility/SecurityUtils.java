package com.iflytek.utility;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tokens and keys of the encrypted requests.
 * <ul>
 * <li>generateToken(): the per-request token, the time as HHmmss; it travels as "t" (in the URL,
 * or in the header of a SecureRequest).</li>
 * <li>buildKey(ctx, token, plain): the ByteEncryptor key, MD5(token + KEY_SALT), 16 bytes; null
 * when plain, which leaves the body unencrypted. Both sides derive it from "t" alone.</li>
 * <li>buildAesKey(token, nonce): the 16-character AesEncryptor key of a SecureRequest,
 * token[2..5) + nonce[7..20), the rule SmartCallRequest applies to its "t" and "f" headers.</li>
 * </ul>
 */
public class SecurityUtils {

	private static final String KEY_SALT = "bli-body-key";

	public static String generateToken() {
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		return time.substring(time.length() - 6);
	}

	/**
	 * @param context unused; the key depends on the token alone so that the server can build it
	 * @param plain true when the body goes unencrypted: the key is then null
	 */
	public static byte[] buildKey(Context context, String token, boolean plain) {
		if (plain || token == null) {
			return null;
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			return md5.digest((token + KEY_SALT).getBytes("utf-8"));
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static byte[] deriveKey(Context context, String token) {
		return buildKey(context, token, false);
	}

	/**
	 * Null when token or nonce is too short to give 16 characters.
	 */
	public static String buildAesKey(String token, String nonce) {
		if (token == null || nonce == null || token.length() < 5 || nonce.length() < 20) {
			return null;
		}
		return token.substring(2, 5) + nonce.substring(7, 20);
	}
}
