package com.iflytek.ui.helper;

/**
 * Makes a ring title usable as a file name: characters that file systems refuse are replaced by
 * '_'.
 */
public class NameEncoder {

	public static String encode(String name) {
		if (name == null) {
			return null;
		}
		return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_");
	}
}
