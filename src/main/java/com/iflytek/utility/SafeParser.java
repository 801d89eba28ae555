/*
 * Parses decimal text to int or long, returning a default instead of throwing when the text is
 * null, empty, malformed or out of range. The one-argument forms use 0 as the default.
 */
package com.iflytek.utility;

/**
 * 字符串安全转换为数字
 */
public class SafeParser {

	/**
	 * 安全解析字符串到整型
	 */
	public static final int parseInt(String text) {
		return parseIntOrDefault(text, 0);
	}
	
	/**
	 * 安全解析字符串到整型
	 */
	public static final int parseIntOrDefault(String text, int defaultValue) {
		int result = defaultValue;
		try {
			result = Integer.parseInt(text);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 安全解析字符串到长整型
	 */
	public static final long parseLong(String text) {
		return parseLongOrDefault(text, 0);
	}

	/**
	 * 安全解析字符串到长整型
	 */
	public static final long parseLongOrDefault(String text, long defaultValue) {
		long result = defaultValue;
		try {
			result = Long.parseLong(text);
		} catch (Exception e) {

		}
		return result;
	}
}
