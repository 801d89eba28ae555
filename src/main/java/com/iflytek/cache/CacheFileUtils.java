package com.iflytek.cache;

import android.content.Context;

import com.iflytek.common.utils.StoragePaths;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import activity.iflytek.com.commonlib.util.AsyncExecutor;

/**
 * Keeps the played-ring audio cache (StoragePaths.getAudioCacheDir) within MAX_CACHE_BYTES. A
 * file is marked as used when it is played or stored; when the cache grows over the limit the
 * files used longest ago are deleted. Streams still being written (".tmp") are kept.
 */
public class CacheFileUtils {

	public static final long MAX_CACHE_BYTES = 50L * 1024 * 1024;

	/**
	 * Trims the cache once at start, in the background.
	 */
	public static void init(Context context) {
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				trim(StoragePaths.getInstance().getAudioCacheDir(), MAX_CACHE_BYTES);
			}
		});
	}

	/**
	 * Marks the file as just used and trims the folder that holds it.
	 */
	public static void registerCacheFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.isFile()) {
			file.setLastModified(System.currentTimeMillis());
			trim(file.getParent(), MAX_CACHE_BYTES);
		}
	}

	/**
	 * Deletes the least recently used files of dir until the rest fit in maxBytes.
	 */
	static synchronized void trim(String dir, long maxBytes) {
		if (dir == null) {
			return;
		}
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		if (total <= maxBytes) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long d = a.lastModified() - b.lastModified();
				return d < 0 ? -1 : (d > 0 ? 1 : 0);
			}
		});
		for (File f : files) {
			if (total <= maxBytes) {
				break;
			}
			if (f.isFile() && !f.getName().endsWith(".tmp")) {
				long len = f.length();
				if (f.delete()) {
					total -= len;
				}
			}
		}
	}
}
