/*
 * Receives phone-state broadcasts to pause or resume the music player around calls and to apply
 * the do-not-disturb rules. When do-not-disturb is working, a ringing call inside the quiet period
 * from a number not on the whitelist switches the ringer to silent. Answering or ending the call
 * restores the saved mode. Fields persist across broadcasts: the last call state filters repeats,
 * previousRingerMode and ringerSilenced pair a silence with its restore, and recentNumbers lets a
 * repeat call within three minutes ring through.
 */
package com.iflytek.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.iflytek.player.PlayerService;
import com.iflytek.ui.MyApplication;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class CallInterceptReceiver extends BroadcastReceiver {

	private PhoneNoDisturb noDisturb;
	private AudioManager audioManager;

	private String incomingNumber = "0";
	/**
	 * Ringer mode saved just before silencing, restored when the call is answered or ends.
	 */
	private int previousRingerMode = AudioManager.RINGER_MODE_NORMAL;
	/**
	 * Last state seen, so broadcasts that repeat the same state are ignored.
	 */
	private int lastCallState = TelephonyManager.CALL_STATE_IDLE;
	/**
	 * Time of the current broadcast, used for the quiet-period check and the repeat-call window.
	 */
	private Long callTimeMillis;
	/**
	 * Number to last call time, in insertion order; shouldSkipRepeat caps it at 50 entries.
	 */
	private LinkedHashMap<String, Long> recentNumbers = new LinkedHashMap<String, Long>(
			50);

	/**
	 * True only while this receiver itself has silenced the ringer, so a restore never overrides a
	 * mode the user set.
	 */
	private boolean ringerSilenced = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (audioManager == null) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		// Read again on each broadcast, so changes to the do-not-disturb settings apply to the
		// next call.
		noDisturb = MyApplication.getInstance().getNoDisturb();

		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL))
			// 如果是去电
			return;
		int callState = TelephonyManager.CALL_STATE_IDLE;
		try {

			// 获得telephonyManager
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// 获取电话各状态
			callState = tm.getCallState();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only real state transitions go on; a repeated state stops here before the player or the
		// ringer is touched.
		if (callState == lastCallState) {
			return;
		} else {
			lastCallState = callState;
		}

		// May be null when the broadcast carries no number extra.
		incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		callTimeMillis = System.currentTimeMillis();

		if (noDisturb != null && noDisturb.mWorking) {
			handleCallState(callState, incomingNumber);
		}
		PlayerService playerService = MyApplication.getInstance().getPlayerService();
		if (playerService != null) {

			// Idle resumes the player; answering or ringing pauses it.
			switch (callState) {
			case TelephonyManager.CALL_STATE_IDLE:
				playerService.resumeAfterCall();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				playerService.pauseForCall();
				break;
			}
		}

	}

	private void handleCallState(int callState, String incomingNumber) {
		switch (callState) {
		case TelephonyManager.CALL_STATE_RINGING:
			if (isInQuietPeriod() && isNumberBlocked(incomingNumber)) {
				String name = (noDisturb.mWhiteMap != null ? noDisturb.mWhiteMap.get(this.incomingNumber) : null)
						+ "|" + this.incomingNumber;
				// If the phone is already silent, the flag stays false so the idle state leaves
				// the mode alone.
				previousRingerMode = audioManager.getRingerMode();
				if (previousRingerMode == AudioManager.RINGER_MODE_SILENT) {
					ringerSilenced = false;
				} else {
					ringerSilenced = true;
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				}
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			// The flag is cleared first, so the saved mode is restored at most once per silenced
			// call.
			if (ringerSilenced) {
				ringerSilenced = false;
				audioManager.setRingerMode(previousRingerMode);
			}
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			if (ringerSilenced) {
				ringerSilenced = false;
				audioManager.setRingerMode(previousRingerMode);
			}
			break;
		default:

			break;
		}
	}

	/**
	 * <br>
	 * 函数名称：isInQuietPeriod <br>
	 * 功能描述：是否在静音时间 <br>
	 * 备注：
	 * 
	 * @return
	 */
	private boolean isInQuietPeriod() {
		// Both ends are set on today's date. If start is before end, the window is inclusive, for
		// example 09:00–17:00. Otherwise it crosses midnight: with 22:00–07:00, a call at 23:00 is
		// quiet and one at 12:00 is not. Equal start and end times are never quiet.
		if (noDisturb == null || !noDisturb.isValid()) {
			return false;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, noDisturb.mStartHour);
			calendar.set(Calendar.MINUTE, noDisturb.mStartMinute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long startPeriod = calendar.getTimeInMillis();
			calendar.set(Calendar.HOUR_OF_DAY, noDisturb.mEndHour);
			calendar.set(Calendar.MINUTE, noDisturb.mEndMinute);
			long endPeriod = calendar.getTimeInMillis();
			if (startPeriod < endPeriod) {
				if ((callTimeMillis < startPeriod || callTimeMillis > endPeriod)) {
					return false;
				} else {
					return true;
				}
			} else {
				if (startPeriod <= endPeriod
						|| (callTimeMillis < startPeriod && callTimeMillis > endPeriod)) {
					return false;
				} else {
					return true;
				}
			}
		}
	}

	/**
	 * <br>
	 * 函数名称：isNumberBlocked <br>
	 * 功能描述： 是否需要设置静音 <br>
	 * 备注：
	 * 
	 * @param incomingNumber
	 * @return
	 */
	private boolean isNumberBlocked(String incomingNumber) {
		// Whitelisted numbers always ring. Any other number is silenced unless repeat calls are
		// enabled and shouldSkipRepeat reports a recent earlier call.
		if (noDisturb == null) {
			return false;
		} else if (noDisturb.mWhiteMap == null || noDisturb.mWhiteMap.size() <= 0) {
			if (!noDisturb.mRepeatEnable) {
				return true;
			} else {
				return !shouldSkipRepeat();
			}
		} else if (noDisturb.mWhiteMap.containsKey(incomingNumber)) {
			return false;
		} else {
			if (!noDisturb.mRepeatEnable) {
				return true;
			} else {
				return !shouldSkipRepeat();
			}
		}
	}

	/**
	 * <br>
	 * 函数名称：shouldSkipRepeat <br>
	 * 功能描述： 3分钟内重拨的不过滤 <br>
	 * 备注：
	 * 
	 * @return
	 */

	private boolean shouldSkipRepeat() {
		// A call within 180000 ms of the same number's last recorded call rings through. For
		// example, calls at t and t+120000 let the second one ring. Each check records the current
		// time, whatever the outcome.
		boolean ret = false;
		if (recentNumbers.containsKey(incomingNumber)) {
			Long pre = recentNumbers.get(incomingNumber);
			if (pre == 0 || callTimeMillis - pre <= 3 * 60 * 1000) {
				ret = true;
			}
			// Removing and re-adding the entry keeps insertion order matching recency, so the
			// first entry is the oldest.
			recentNumbers.remove(incomingNumber);
		}
		// At 50 entries the oldest is evicted before the new time is added.
		if (recentNumbers.size() >= 50) {
			String key = "";
			for (Map.Entry<String, Long> e : recentNumbers.entrySet()) {
				key = e.getKey();
				break;
			}
			recentNumbers.remove(key);
		}
		recentNumbers.put(incomingNumber, callTimeMillis);
		return ret;
	}
}
