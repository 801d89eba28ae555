package com.iflytek.utility;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Quiet hours: while mWorking is on, calls and SMS in the period from start to end (which may
 * cross midnight) are silenced, except numbers in the white list (number to name). With
 * mRepeatEnable a caller who rings again within three minutes gets through.
 */
public class PhoneNoDisturb implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean mWorking = false;
	public boolean mRepeatEnable = false;
	public int mStartHour;
	public int mStartMinute;
	public int mEndHour;
	public int mEndMinute;
	public Map<String, String> mWhiteMap;

	public PhoneNoDisturb(Map<String, String> whiteMap, int startHour, int startMinute, int endHour,
			int endMinute) {
		mWhiteMap = whiteMap != null ? whiteMap : new HashMap<String, String>();
		mStartHour = startHour;
		mStartMinute = startMinute;
		mEndHour = endHour;
		mEndMinute = endMinute;
	}

	/**
	 * Valid when both times are real clock times and the period is not empty.
	 */
	public boolean isValid() {
		return mStartHour >= 0 && mStartHour < 24 && mEndHour >= 0 && mEndHour < 24
				&& mStartMinute >= 0 && mStartMinute < 60 && mEndMinute >= 0 && mEndMinute < 60
				&& (mStartHour != mEndHour || mStartMinute != mEndMinute);
	}
}
