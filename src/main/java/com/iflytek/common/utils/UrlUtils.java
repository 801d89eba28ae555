/*
 * Provides URL helpers: UTF-8 decoding, query-parameter lookup, an http/https check that requires
 * a host, and percent-encoding of the CJK characters U+4E00–U+9FA5 inside an otherwise unencoded
 * string.
 */
package com.iflytek.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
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
			// Only UnsupportedEncodingException is caught, so a malformed %-escape throws
			// IllegalArgumentException to the caller; '+' decodes to a space.
			output = URLDecoder.decode(input, "utf-8");  
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();  
		}
		return output;
	}
	
	/**
	 * 取地址中查询参数的值（已解码），如 "kuyin://opensearch?keyword=a%20b" 中 keyword 为 "a b"。
	 * 没有该参数时返回null，参数没有值时返回空字符串。
	 */
	public static String getQueryParam(String url, String name) {
		if (url == null || name == null)
			return null;
		int start = url.indexOf('?');
		if (start < 0)
			return null;
		String query = url.substring(start + 1);
		int hash = query.indexOf('#');
		if (hash >= 0)
			query = query.substring(0, hash);
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			// Keys are compared undecoded, and the first matching pair wins, so "?a=1&a=2" gives
			// "1".
			String key = eq >= 0 ? pair.substring(0, eq) : pair;
			if (name.equals(key)) {
				String value = eq >= 0 ? pair.substring(eq + 1) : "";
				try {
					return urlDecode(value);
				} catch (IllegalArgumentException e) {
					// A broken %-escape: the value is returned as it stands.
					return value;
				}
			}
		}
		return null;
	}

	/**
	 * 是否为带主机名的http或https地址
	 */
	public static boolean isValidUrl(String url) {
		if (url == null)
			return false;
		try {
			// The input is trimmed before parsing. Any other protocol, such as ftp, or a missing
			// host fails the check.
			URL u = new URL(url.trim());
			String protocol = u.getProtocol();
			return ("http".equals(protocol) || "https".equals(protocol))
					&& u.getHost() != null && u.getHost().length() > 0;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * 对字符串中的汉字按指定字符集进行URL编码
	 */
	public static String urlEncodeChinese(String input, String charSet) {
		String result = input;
		String regex = "[\\u4e00-\\u9fa5]";
		if(result != null) {
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(result);
			while(matcher.find()) {
				String word = matcher.group();
				try {
					word = URLEncoder.encode(word, charSet);
					// Each matched character is replaced at every occurrence at once, e.g. "歌" in
					// utf-8 becomes "%E6%AD%8C". The matcher keeps scanning the original input, so
					// later repeats find nothing left to replace. An unsupported charset leaves
					// the character unchanged.
					result = result.replaceAll(matcher.group(), word);
				} catch (UnsupportedEncodingException e) {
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
