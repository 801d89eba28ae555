package com.iflytek.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	// 获取实例
	static Calendar calendar = Calendar.getInstance();

	/** 返回系统当前时间(精确到秒) 格式 **/
	public static String formatTime(String format) {
		return formatTime(format, System.currentTimeMillis());
	}

	/**
	 * 获取准备格式的时间（精确到秒）
	 * @return 格式为"yyyy-MM-dd HH:mm:ss"
	 */
	public static String getNowFormatted() {
		return formatTime("yyyy-MM-dd HH:mm:ss");
	}

	public static String formatTime(String format, long time) {
		// Uses the default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
		Date curDate = new Date(time);
		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * 判断当前时间是否在起始与结束时间之间
	 *
	 * @param begin
	 *            起始时间，格式与format一致
	 * @param end
	 *            结束时间，格式与format一致
	 * @param nowDate
	 *            当前时间，格式与format一致
	 * @param format
	 *            时间的格式，必须被SimpleDateFormat接纳
	 * @return boolean true，在起始与结束时间之间，起始时间在当前时间之前，当前时间在结束时间之前 false 在起始时间之前，或者，在结束时间之后
	 * @throws ParseException
	 */
	public static boolean isBetween(String begin, String end, String nowDate, String format) throws ParseException {
		// A string that does not match format throws ParseException.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date dateBegin, dateEnd, dateNow;
		dateBegin = sdf.parse(begin);
		dateEnd = sdf.parse(end);
		dateNow = sdf.parse(nowDate);
		// The checks are strict, so a time equal to begin or end returns false.
		return dateNow.after(dateBegin) && dateNow.before(dateEnd);
	}

	public static boolean isBetween(String begin, String end, String format) throws ParseException {
		// Now is first formatted with the same pattern, so with "HH:mm" both bounds parse onto the
		// same epoch day. The comparison then covers time of day only, to the minute.
		return isBetween(begin, end, formatTime(format), format);
	}

	/**
	 * 判断两个时间字符串那个在那个时间之后
	 *
	 * @param timeBegin
	 *            时间字符串1
	 * @param timeEnd
	 *            时间字符串2
	 * @param format
	 *            时间字符串对应的格式
	 * @return boolean true：timeBegin在timeEnd之后， false：timeBegin不在timeEnd之后
	 * @throws ParseException
	 */
	public static boolean isAfter(String timeBegin, String timeEnd, String format) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date dateBegin = sdf.parse(timeBegin);
		Date dateEnd = sdf.parse(timeEnd);
		// Equal times return false.
		return dateBegin.after(dateEnd);
	}

	/**
	 * 给定时间（毫秒）是否与当前时间在同一天（默认时区）
	 */
	public static boolean isSameDay(long time) {
		Calendar now = Calendar.getInstance();
		Calendar other = Calendar.getInstance();
		other.setTimeInMillis(time);
		return now.get(Calendar.YEAR) == other.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 从给定时间到现在经过的整分钟数（不足一分钟舍去），给定时间在将来时为负数
	 *
	 * @param format
	 *            时间字符串对应的格式
	 * @param time
	 *            时间字符串
	 * @throws ParseException
	 */
	public static long getElapsedMinutes(String format, String time) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = sdf.parse(time);
		return (System.currentTimeMillis() - date.getTime()) / (60 * 1000L);
	}

	/**
	 * 判断参数时间是否在当前时间之前
	 *
	 * @param otherTime
	 *            另一个时间字符串，格式与format一致
	 * @param format
	 *            时间字符串对应的格式
	 * @return boolean true：otherTime在当前时间之前， false：otherTime不在当前时间之前
	 * @throws ParseException
	 */
	public static boolean isAfterNow(String otherTime, String format) throws ParseException {
		// True when the current time is strictly later than otherTime, meaning otherTime has
		// already passed.
		return isAfter(formatTime(format), otherTime, format);
	}

}
