package com.iflytek.utility;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.evnelia.util.RingtoneSetter;

import java.io.File;

/**
 * Reads the sounds the phone uses now (ringtone, SMS sound, alarm, and the SIM 2 sounds) as
 * title and file path. A sound that is not set or cannot be resolved gives null.
 */
public class DefaultRingProvider {

	public AudioNameAndPath getRingtone(Activity activity) {
		return resolve(activity, RingtoneSetter.getRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
	}

	/**
	 * The SMS sound, which is the notification sound.
	 */
	public AudioNameAndPath getNotification(Activity activity) {
		return resolve(activity, RingtoneSetter.getRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
	}

	public AudioNameAndPath getAlarm(Activity activity) {
		return resolve(activity, RingtoneSetter.getRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
	}

	public AudioNameAndPath getSlot2RingtonePath(Activity activity) {
		return resolve(activity, RingtoneSetter.getRingtoneUri(activity, RingSetter.TYPE_RINGTONE_SLOT_TWO));
	}

	public AudioNameAndPath getSlot2SmsPath(Activity activity) {
		return resolve(activity, RingtoneSetter.getRingtoneUri(activity, RingSetter.TYPE_SMS_SLOT_TWO));
	}

	/**
	 * The ringtone of the Android settings themselves, without the vendor audio profiles that
	 * getRingtone consults.
	 */
	public AudioNameAndPath getSystemDefaultRing(Activity activity) {
		return resolve(activity, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
	}

	/**
	 * A file URI gives its file; a content URI is looked up for its title and data path.
	 */
	private AudioNameAndPath resolve(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			File file = new File(uri.getPath());
			return new AudioNameAndPath(file.getName(), file.getAbsolutePath());
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return new AudioNameAndPath(cursor.getString(0), cursor.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
