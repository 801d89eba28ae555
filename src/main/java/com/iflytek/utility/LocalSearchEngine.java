package com.iflytek.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds the audio files of the device in MediaStore on a background thread, for picking a local
 * ring. The callback runs on that thread with the files that still exist, and not at all after
 * cancel().
 */
public class LocalSearchEngine {

	public interface SearchCallback {
		void onLoadLocalAudioComplete(ArrayList<AudioInfo> infos);
	}

	private volatile boolean cancelled = false;
	private volatile int generation = 0;

	/**
	 * With withPinyin the names get their pinyin sort keys (needed to sort the list by name).
	 */
	public void startSearch(Activity activity, final SearchCallback callback, final boolean withPinyin) {
		cancelled = false;
		final int searchGeneration = generation;
		final ContentResolver resolver = activity.getContentResolver();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<AudioInfo> infos = search(resolver, withPinyin);
				if (!cancelled && searchGeneration == generation && callback != null) {
					callback.onLoadLocalAudioComplete(infos);
				}
			}
		}, "LocalSearchEngine").start();
	}

	public void cancel() {
		cancelled = true;
		generation++;
	}

	private ArrayList<AudioInfo> search(ContentResolver resolver, boolean withPinyin) {
		ArrayList<AudioInfo> infos = new ArrayList<AudioInfo>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA,
							MediaStore.Audio.AudioColumns.ARTIST },
					null, null, MediaStore.MediaColumns.TITLE);
			while (cursor != null && cursor.moveToNext() && !cancelled) {
				String path = cursor.getString(1);
				if (path == null || !new File(path).isFile()) {
					continue;
				}
				AudioInfo info = new AudioInfo();
				String title = cursor.getString(0);
				info.setName(title != null ? title : new File(path).getName(), withPinyin);
				info.mPath = path;
				info.mSinger = cursor.getString(2);
				infos.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return infos;
	}
}
