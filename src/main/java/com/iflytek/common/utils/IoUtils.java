package com.iflytek.common.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Stream and file helpers that never throw: closing and deleting are best effort.
 */
public class IoUtils {

	/**
	 * Closes the stream, ignoring null and any error on close.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the file at path; a null path or a missing file is ignored.
	 */
	public static void deleteFile(String path) {
		if (path == null)
			return;
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		}
	}
}
