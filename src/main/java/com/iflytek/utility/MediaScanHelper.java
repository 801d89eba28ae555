package com.iflytek.utility;

import android.media.MediaScannerConnection;

import com.iflytek.ui.MyApplication;

/**
 * Asks the media scanner to record a file the app has written (a downloaded ring).
 */
public class MediaScanHelper {

	public static void scanFile(String path) {
		if (path != null) {
			MediaScannerConnection.scanFile(MyApplication.getInstance(), new String[] { path }, null, null);
		}
	}
}
