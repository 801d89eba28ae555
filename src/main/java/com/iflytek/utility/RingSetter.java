package com.iflytek.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.evnelia.util.RingtoneSetter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets a local audio file as a system sound: the file is recorded in MediaStore (or its record
 * is reused) and the record's URI becomes the ringtone, SMS sound or alarm, on SIM 1 or SIM 2,
 * through RingtoneSetter; or it becomes one contact's ringtone. Every call answers RESULT_OK,
 * RESULT_FAILED, or RESULT_NO_PERMISSION when the app may not write system settings. The last
 * argument tells whether the file is music rather than a ring.
 */
public class RingSetter {

	public static final int RESULT_OK = 1;
	public static final int RESULT_FAILED = 2;
	public static final int RESULT_NO_PERMISSION = 3;

	/** Audio profile types of dual-SIM systems, as RingtoneSetter knows them. */
	public static final int TYPE_RINGTONE_SLOT_TWO = 16;
	public static final int TYPE_SMS_SLOT_TWO = 64;

	private static final int FLAG_NONE = 0;

	/**
	 * Adds the file to the media library without making it a system sound.
	 */
	public static int addToMediaStore(Activity activity, String path, String title, long duration,
			boolean isMusic) {
		return insertOrUpdate(activity, path, title, duration, isMusic, FLAG_NONE) != null
				? RESULT_OK : RESULT_FAILED;
	}

	public static int setRingtone(Activity activity, String path, String title, long duration,
			boolean isMusic) {
		return setSystemSound(activity, path, title, duration, isMusic, RingtoneManager.TYPE_RINGTONE);
	}

	public static int setRingtoneSlotTwo(Activity activity, String path, String title, long duration,
			boolean isMusic) {
		return setSystemSound(activity, path, title, duration, isMusic, TYPE_RINGTONE_SLOT_TWO);
	}

	public static int setSmsRing(Activity activity, String path, String title, long duration,
			boolean isMusic) {
		return setSystemSound(activity, path, title, duration, isMusic, RingtoneManager.TYPE_NOTIFICATION);
	}

	public static int setSmsRingSlotTwo(Activity activity, String path, String title, long duration,
			boolean isMusic) {
		return setSystemSound(activity, path, title, duration, isMusic, TYPE_SMS_SLOT_TWO);
	}

	public static int setAlarm(Activity activity, String path, String title, long duration,
			boolean isMusic) {
		return setSystemSound(activity, path, title, duration, isMusic, RingtoneManager.TYPE_ALARM);
	}

	/**
	 * The ring lists set a downloaded ring in two steps: one setter, and where it does not answer
	 * RESULT_OK, the other. The members below are those steps under the names the lists call them.
	 * The try... and ...Fallback members write Android's own default sound (RingtoneManager) past
	 * the phone's audio profile; the others go through RingtoneSetter as setRingtone and setSmsRing
	 * do. The lists' second type is the SMS sound, whatever its name.
	 */
	public static int trySetRingtone(Activity activity, String path, String title, long duration,
			boolean isMusic) {
		return setSystemSound(activity, path, title, duration, isMusic, RingtoneManager.TYPE_RINGTONE, false);
	}

	public static int trySetNotification(Activity activity, String path, String title, long duration,
			boolean isMusic) {
		return setSystemSound(activity, path, title, duration, isMusic, RingtoneManager.TYPE_NOTIFICATION, false);
	}

	public static int setNotification(Activity activity, String path, String title, long duration,
			boolean isMusic) {
		return setSmsRing(activity, path, title, duration, isMusic);
	}

	public static int setRingtonePrimary(Activity activity, String path, String title, long duration,
			boolean isMusic) {
		return trySetRingtone(activity, path, title, duration, isMusic);
	}

	public static int setSmsRingPrimary(Activity activity, String path, String title, long duration,
			boolean isMusic) {
		return trySetNotification(activity, path, title, duration, isMusic);
	}

	public static int setAsRingtone(Activity activity, String path, String title, long duration,
			boolean isMusic) {
		return setRingtone(activity, path, title, duration, isMusic);
	}

	public static int setAsRingtoneFallback(Activity activity, String path, String title, long duration,
			boolean isMusic) {
		return trySetRingtone(activity, path, title, duration, isMusic);
	}

	public static int setAsAlarm(Activity activity, String path, String title, long duration,
			boolean isMusic) {
		return setSmsRing(activity, path, title, duration, isMusic);
	}

	public static int setAsAlarmFallback(Activity activity, String path, String title, long duration,
			boolean isMusic) {
		return trySetNotification(activity, path, title, duration, isMusic);
	}

	public static int setRingtoneFallback(Activity activity, String path, String title, long duration,
			boolean isMusic) {
		return trySetRingtone(activity, path, title, duration, isMusic);
	}

	public static int setSimRingtone(Activity activity, String path, String title, long duration,
			boolean isMusic) {
		return setSmsRing(activity, path, title, duration, isMusic);
	}

	public static int setSimRingtoneFallback(Activity activity, String path, String title, long duration,
			boolean isMusic) {
		return trySetNotification(activity, path, title, duration, isMusic);
	}

	/**
	 * Sets the file as the ringtone of the contact with the given id.
	 */
	public static int setRingtone(Activity activity, String path, String title, long duration,
			String contactId, boolean isMusic) {
		if (contactId == null) {
			return setRingtone(activity, path, title, duration, isMusic);
		}
		Uri uri = insertOrUpdate(activity, path, title, duration, isMusic, RingtoneManager.TYPE_RINGTONE);
		if (uri == null) {
			return RESULT_FAILED;
		}
		try {
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
			Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
			int rows = activity.getContentResolver().update(contactUri, values, null, null);
			return rows > 0 ? RESULT_OK : RESULT_FAILED;
		} catch (Exception e) {
			e.printStackTrace();
			return RESULT_FAILED;
		}
	}

	private static int setSystemSound(Activity activity, String path, String title, long duration,
			boolean isMusic, int type) {
		return setSystemSound(activity, path, title, duration, isMusic, type, true);
	}

	/** With throughProfile false the sound is written through RingtoneManager alone. */
	private static int setSystemSound(Activity activity, String path, String title, long duration,
			boolean isMusic, int type, boolean throughProfile) {
		if (path == null || !new File(path).isFile()) {
			return RESULT_FAILED;
		}
		if (!RingtoneSetter.canWriteSettings(activity)) {
			return RESULT_NO_PERMISSION;
		}
		Uri uri = insertOrUpdate(activity, path, title, duration, isMusic, type);
		if (uri == null) {
			return RESULT_FAILED;
		}
		try {
			if (!throughProfile) {
				RingtoneManager.setActualDefaultRingtoneUri(activity, type, uri);
				return RESULT_OK;
			}
			return RingtoneSetter.setRingtone(activity, type, uri) ? RESULT_OK : RESULT_FAILED;
		} catch (Exception e) {
			e.printStackTrace();
			return RESULT_FAILED;
		}
	}

	/**
	 * Returns the MediaStore URI of the file, reusing its record when there is one; the record is
	 * marked for the given sound type. Null when the file is missing or MediaStore refuses.
	 */
	static Uri insertOrUpdate(Context context, String path, String title, long duration,
			boolean isMusic, int type) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, title != null ? title : new File(path).getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypeOf(path));
		values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, isMusic);
		boolean ringtone = type == RingtoneManager.TYPE_RINGTONE || type == TYPE_RINGTONE_SLOT_TWO;
		boolean notification = type == RingtoneManager.TYPE_NOTIFICATION || type == TYPE_SMS_SLOT_TWO;
		if (ringtone) {
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
		}
		if (notification) {
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
		}
		if (type == RingtoneManager.TYPE_ALARM) {
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
		}
		Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
		ContentResolver resolver = context.getContentResolver();
		// From Android 10 an app may not name a record's file: the record gets the file's name
		// in the sounds folder of its type, and the file's bytes are copied into it.
		boolean scoped = Build.VERSION.SDK_INT >= 29;
		String key = scoped ? MediaStore.MediaColumns.DISPLAY_NAME : MediaStore.MediaColumns.DATA;
		String keyValue = scoped ? new File(path).getName() : path;
		Cursor cursor = null;
		try {
			cursor = resolver.query(table, new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA },
					key + "=?", new String[] { keyValue }, null);
			values.remove(MediaStore.MediaColumns.DATA);
			if (cursor != null && cursor.moveToFirst()) {
				Uri uri = ContentUris.withAppendedId(table, cursor.getLong(0));
				resolver.update(uri, values, null, null);
				// The record named like the file may hold other bytes; it is rewritten unless it is
				// the file itself, which "wt" would empty before the copy reads it.
				if (scoped && !path.equals(cursor.getString(1))) {
					copy(new File(path), resolver.openOutputStream(uri, "wt"));
				}
				return uri;
			}
			if (!scoped) {
				values.put(MediaStore.MediaColumns.DATA, path);
				return resolver.insert(table, values);
			}
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, keyValue);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, isMusic ? Environment.DIRECTORY_MUSIC
					: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
					: notification ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
			Uri uri = resolver.insert(table, values);
			if (uri != null) {
				copy(new File(path), resolver.openOutputStream(uri));
			}
			return uri;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static void copy(File from, OutputStream out) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private static String mimeTypeOf(String path) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
		String mime = ext != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase()) : null;
		return mime != null ? mime : "audio/mpeg";
	}
}
