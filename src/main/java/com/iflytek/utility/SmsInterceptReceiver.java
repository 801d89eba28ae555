/*
 * Silences notification and ring volume and the ringer for two seconds when a broadcast arrives
 * inside the no-disturb window from the application's PhoneNoDisturb settings. onReceive saves the
 * current ringer mode and both volumes into fields and schedules RestoreHandler, which writes them
 * back. Those fields are the only link between the two steps.
 */
package com.iflytek.utility;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.iflytek.ui.MyApplication;

import java.util.Calendar;

public class SmsInterceptReceiver extends BroadcastReceiver {
	private AudioManager audioManager;
	private final int restoreWhat = 100;
	private RestoreHandler restoreHandler = new RestoreHandler();
	private int savedRingerMode = -1;
	private int savedRingVolume;
	private int savedNotificationVolume;
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		// 收到广播（通知、短信、电话接入），如果在勿扰期内，那么关掉电话、短信-广播功能2秒钟
		boolean isNoInterrupt = true;
		PhoneNoDisturb noDisturb = MyApplication.getInstance().getNoDisturb();
		// With no settings, or with mWorking false, nothing is silenced.
		if(noDisturb != null && noDisturb.mWorking) {
			isNoInterrupt = isInQuietPeriod(
					noDisturb);
		} else {
			isNoInterrupt = false;
		}
		if(isNoInterrupt){
			AppLog.logError("bkeller","【勿扰模式】收到短息广播 ");
			if(audioManager == null) {
				audioManager = (AudioManager) ctx
						.getSystemService(Context.AUDIO_SERVICE);
			}
			//如果当前通知和来电的音量都是0，不保存也不关闭广播器
			int notificationVol = audioManager
					.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			int ringVol = audioManager
					.getStreamVolume(AudioManager.STREAM_RING);
			int ringerMode = audioManager.getRingerMode();
			// A silent or vibrate ringer, or both volumes at zero, leaves nothing to save. A
			// second broadcast during this receiver's own two-second silence returns here too, so
			// the saved values and pending restore are kept.
			if(ringerMode == AudioManager.RINGER_MODE_SILENT
					|| ringerMode == AudioManager.RINGER_MODE_VIBRATE
							|| (notificationVol==0 && ringVol ==0)){
				return;
			}
			
			//保存当前通知、短信的音量及广播器

				savedNotificationVolume = notificationVol;
				savedRingerMode = ringerMode;
				savedRingVolume = ringVol;
			
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0,
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			audioManager.setStreamVolume(AudioManager.STREAM_RING, 0,
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			//2秒后恢复广播器
			restoreHandler.removeCallbacksAndMessages(null);
			restoreHandler.sendEmptyMessageDelayed(restoreWhat, 2000);
		} else {
			AppLog.logError("bkeller","收到了短信广播，不管了");

		}
	}

	@SuppressLint("HandlerLeak")
	private class RestoreHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case restoreWhat:
				AppLog.logError("jdoe","回复短信音");
				if(audioManager == null) {
					audioManager = (AudioManager) MyApplication.getInstance()
							.getApplicationContext()
							.getSystemService(Context.AUDIO_SERVICE);
				}
				//回复铃声类型
				audioManager.setRingerMode(savedRingerMode);
				savedRingerMode = -1;
				audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
					savedNotificationVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
				audioManager.setStreamVolume(AudioManager.STREAM_RING,
						savedRingVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
				break;
			}
		}
	}

	// 是否在勿扰时间
	private boolean isInQuietPeriod(PhoneNoDisturb noDisturb) {
		boolean isNoInterrupt;
		isNoInterrupt = true;
		if (noDisturb != null && noDisturb.isValid()) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, noDisturb.mStartHour);
			calendar.set(Calendar.MINUTE, noDisturb.mStartMinute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long fromTime = calendar.getTimeInMillis();
			calendar.set(Calendar.HOUR_OF_DAY, noDisturb.mEndHour);
			calendar.set(Calendar.MINUTE, noDisturb.mEndMinute);
			// Both bounds use today's date with seconds at zero. A window that crosses midnight
			// has toTime at or before fromTime and takes the second branch.
			long toTime = calendar.getTimeInMillis();
			long currentTime = Long.valueOf(System.currentTimeMillis());
			// In a same-day window such as 09:00 to 17:00, 12:00 is quiet and 17:01 is not, and
			// both ends count as inside.
			if (fromTime < toTime) {
				if (currentTime < fromTime || currentTime > toTime) {
					isNoInterrupt = false;
				}
			} else {
				// 跨天的时间段：仅在结束时间与开始时间之间时不在勿扰期
				if (fromTime <= toTime
						|| (currentTime < fromTime && currentTime > toTime)) {
					// In a window crossing midnight, such as 22:00 to 07:00, 23:00 and 03:00 are
					// quiet but 12:00 is not. Equal start and end times make no moment quiet.
					isNoInterrupt = false;
				}
			}
		} else {
			isNoInterrupt = false;
		}
		return isNoInterrupt;
	}
}
