package com.iflytek.bli;

import android.util.Base64;

/**
 * Base64 without line breaks, as the encrypted request bodies use it.
 */
public class Base64Encoder {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
