/*
 * String helpers built mostly on Android's TextUtils. They cover blank and empty tests, null-aware
 * comparison, file-name and extension handling, a literal-separator split and full-width to
 * half-width conversion. URL validation is delegated to UrlUtils.
 */
package com.iflytek.common.utils;

import android.text.TextUtils;

import java.util.ArrayList;

public class StringUtils {
	/**
	 * 判断是否为空白字符串
	 * 
	 * @return true: 字符串为null、为空字符串或只含空白字符
	 */
	public static boolean isBlank(CharSequence string) {
		boolean result = false;
		if (TextUtils.isEmpty(string)) {
			result = true;
		} else {
			// trim strips only characters up to U+0020, so a string made of ideographic spaces
			// (U+3000) is not blank.
			String s = string.toString().trim();
			if (TextUtils.isEmpty(s))
				result = true;
		}
		return result;
	}

	/**
	 * 判断是否为空字符串
	 * 
	 * @return true: 字符串为null或长度为0（空白字符不算空）
	 */
	public static boolean isEmpty(CharSequence string) {
		return TextUtils.isEmpty(string);
	}

	public static boolean isNotEmpty(CharSequence string) {
		return !TextUtils.isEmpty(string);
	}

	/**
	 * 比较两个字符串是否相同，两者都为null时也相同
	 */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 是否为可访问的http/https地址，规则见UrlUtils.isValidUrl
	 */
	public static boolean isValidUrl(String url) {
		return UrlUtils.isValidUrl(url);
	}

	/**
	 * 把文件名中不允许出现的字符（\ / : * ? " < > | 及换行）换成x，null返回空字符串
	 */
	public static String formatFileName(String name) {
		if (name == null)
			return "";
		return name.replaceAll("[\\\\/:*?\"<>|\\r\\n]", "x");
	}

	/**
	 * 取地址或路径的扩展名（含点），如 "http://a/b/c.mp3?x=1" 得到 ".mp3"；没有扩展名时返回空字符串
	 */
	public static String getExtension(String path) {
		if (path == null)
			return "";
		// The extension is read from the part before the first '?' or '#' and after the last '/',
		// so "a.b/c" gives "" and "x.tar.gz" gives ".gz".
		int end = path.length();
		int query = path.indexOf('?');
		if (query >= 0)
			end = query;
		int hash = path.indexOf('#');
		if (hash >= 0 && hash < end)
			end = hash;
		String name = path.substring(0, end);
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot) : "";
	}

	/**
	 * 判断是否为非空白字符串
	 * 
	 * @return true: 字符串不为null，且含有非空白字符
	 */
	public static boolean isNotBlank(CharSequence string) {
		return !isBlank(string);
	}

	/**
	 * Splits on sep as literal text and keeps empty pieces: "a,,b" gives ["a", "", "b"] and "a,"
	 * gives ["a", ""]. When sep never occurs, the result is null rather than a one-element array.
	 */
	public static String[] split(String string, String sep) {
		ArrayList<String> result = new ArrayList<String>();
		int index = 0;
		index = string.indexOf(sep);
		while (index >= 0) {
			if (index == 0)
				result.add("");
			else
				result.add(string.substring(0, index));
			string = string.substring(index + sep.length());

			index = string.indexOf(sep);
			if (index == -1)
				result.add(string);
		}
		String[] resultArray = null;
		if (!result.isEmpty()) {
			int size = result.size();
			resultArray = new String[size];

			for (int i = 0; i < size; i++) {
				resultArray[i] = result.get(i);
			}
		}
		return resultArray;
	}

	/**
	 * 去掉字符串两端的空格, 若字符串为null, 则返回空字符串
	 */
	public static String trimOrEmpty(String input) {
		return input == null ? "" : input.trim();
	}

	public static String toHalfWidth(CharSequence input) {
		// Blank input, including input of ASCII spaces only, returns "" instead of the spaces.
		if (isBlank(input))
			return "";
		char arr[] = input.toString().toCharArray();
		int i = 0;
		while (i < arr.length) {
			// Maps the ideographic space U+3000 to an ASCII space and shifts the full-width forms
			// U+FF01–U+FF5E down by 0xFEE0 to ASCII 0x21–0x7E, e.g. 'Ａ' (U+FF21) becomes 'A'.
			if (arr[i] == 12288)
				arr[i] = ' ';
			else if (arr[i] > '\uFF00' && arr[i] < '\uFF5F')
				arr[i] = (char) (arr[i] - 65248);
			i++;
		}
		return new String(arr);
	}
}
