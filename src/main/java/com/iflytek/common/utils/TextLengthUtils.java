/*
 * Computes a weighted text length. Characters matching a one-character regex count 1 each, and all
 * other characters count half, rounded up.
 */
package com.iflytek.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextLengthUtils {
	/**
	 * 获取文本长度（每个中文字符计1，其余字符每两个计1）
	 */
	public static final int getChineseCharCount(String input) {
		final String regex = "[\\u4e00-\\u9fa5]";
		return countMatches(input, regex);
	}

	/**
	 * 获取文本长度（每个非单字节字符计1，单字节字符每两个计1）
	 */
	public static final int getByteLength(String input) {
		final String regex = "[^\\x00-\\xff]";
		return countMatches(input, regex);
	}

	public static final int countMatches(String input, String regex) {
		int result = 0;
		if (input != null) {
			if (regex == null) {
				result = input.length();
			} else {
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(input);
				while (matcher.find()) { // 统计匹配的字符数量
					result++;
				}
				// The other characters count ceil(remain / 2); for "中文abc", 2 match and 3 remain,
				// giving 2 + 2 = 4. A null input gives 0, and a null regex gives the plain length.
				int remain = input.length() - result;
				if (remain % 2 != 0) {
					result += ((remain + 1) / 2);
				} else {
					result += remain / 2;
				}
			}
		}
		return result;
	}
}
