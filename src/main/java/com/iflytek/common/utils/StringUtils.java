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
			// trim only removes characters up to U+0020, so a full-width space (U+3000) is not
			// blank.
			String s = string.toString().trim();
			if (TextUtils.isEmpty(s))
				result = true;
		}
		return result;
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
	 * Returns null when sep never occurs. Adjacent, leading or trailing separators produce empty
	 * strings, so "a," gives ["a", ""].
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
		// Whitespace-only input also returns "".
		if (isBlank(input))
			return "";
		char arr[] = input.toString().toCharArray();
		int i = 0;
		while (i < arr.length) {
			if (arr[i] == 12288)
				arr[i] = ' ';
			else if (arr[i] > '\uFF00' && arr[i] < '\uFF5F')
				arr[i] = (char) (arr[i] - 65248);
			i++;
		}
		return new String(arr);
	}
}
