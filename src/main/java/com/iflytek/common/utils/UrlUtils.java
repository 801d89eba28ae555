package com.iflytek.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {
	/**
	 * URLDecoder解码
	 */
	public static String urlDecode(String input) {
		String output = null;
		try {
			// '+' decodes to a space. Only an unsupported charset leads to a null result.
			output = URLDecoder.decode(input, "utf-8");  
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();  
		}
		return output;
	}
	
	/**
	 * 对字符串中的汉字按指定字符集进行URL编码
	 */
	public static String urlEncodeChinese(String input, String charSet) {
		// Only characters in U+4E00 to U+9FA5 are encoded. With "utf-8", "a中" becomes
		// "a%E4%B8%AD". A null input is returned as null.
		String result = input;
		String regex = "[\\u4e00-\\u9fa5]";
		if(result != null) {
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(result);
			while(matcher.find()) {
				String word = matcher.group();
				try {
					word = URLEncoder.encode(word, charSet);
					// Replaces every occurrence of the character at once. The matcher keeps
					// scanning the unmodified input, so later repeats find nothing to replace.
					result = result.replaceAll(matcher.group(), word);
				} catch (UnsupportedEncodingException e) {
					// With an unsupported charSet, the character stays unencoded.
					e.printStackTrace();
				}
			}
		}

		return result;
	}
	
	/**
	 * 对内嵌在url参数中的汉字进行gbk编码
	 */
	public static String urlEncodeGbk(String input) {
		return urlEncodeChinese(input, "gbk");
	}

	/**
	 * 对内嵌在url参数中的汉字进行utf-8编码
	 */
	public static String urlEncodeUtf8(String input) {
		return urlEncodeChinese(input, "utf-8");
	}
}
