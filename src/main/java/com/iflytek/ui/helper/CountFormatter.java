package com.iflytek.ui.helper;

import com.iflytek.common.utils.StringUtils;

/**
 * Formats play, like and set counts for the ring lists: below 10000 the plain number, then in
 * units of 万 (10^4) and 亿 (10^8) with one decimal, cut rather than rounded, e.g. 12345 gives
 * "1.2万" and 20000 gives "2万".
 */
public class CountFormatter {

	private static final long WAN = 10000L;
	private static final long YI = 100000000L;

	public static String format(long count) {
		if (count < 0) {
			count = 0;
		}
		if (count < WAN) {
			return String.valueOf(count);
		}
		if (count < YI) {
			return withUnit(count, WAN, "万");
		}
		return withUnit(count, YI, "亿");
	}

	/**
	 * A blank count gives "0"; text that is not a whole number is shown as it is.
	 */
	public static String format(String count) {
		if (StringUtils.isBlank(count)) {
			return "0";
		}
		String text = count.trim();
		long value;
		try {
			value = Long.parseLong(text);
		} catch (NumberFormatException e) {
			return text;
		}
		return format(value);
	}

	public static String formatCount(String count) {
		return format(count);
	}

	public static String formatCount(long count) {
		return format(count);
	}

	private static String withUnit(long count, long unit, String unitName) {
		long tenths = count * 10 / unit;
		long whole = tenths / 10;
		long decimal = tenths % 10;
		return decimal == 0 ? whole + unitName : whole + "." + decimal + unitName;
	}
}
