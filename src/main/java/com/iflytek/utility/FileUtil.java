package com.iflytek.utility;

import android.media.MediaMetadataRetriever;

import com.iflytek.common.utils.IoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers: closing streams, writing and copying files, and reading a file's size or an audio
 * file's duration.
 */
public class FileUtil {

	/** Closes the stream, ignoring null and errors. */
	public static void close(Closeable closeable) {
		IoUtils.closeQuietly(closeable);
	}

	/** Writes all bytes and flushes; the stream stays open. */
	public static void write(FileOutputStream out, byte[] data) throws IOException {
		out.write(data);
		out.flush();
	}

	/**
	 * Copies the file src to dst, replacing dst. The parent folder of dst is created when missing.
	 */
	public static void copyFile(String src, String dst) throws IOException {
		File dstFile = new File(dst);
		File parent = dstFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dstFile);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
		} finally {
			close(in);
			close(out);
		}
	}

	/** Length in bytes of the file at path; -1 when there is no such file. */
	public static long getFileSize(String path) {
		File file = new File(path);
		return file.isFile() ? file.length() : -1;
	}

	/**
	 * Duration in milliseconds of the audio or video file at path, as the media store records it;
	 * -1 when the file is missing or its duration cannot be read.
	 */
	public static long getMediaDuration(String path) {
		if (path == null || !new File(path).isFile()) {
			return -1;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration == null ? -1 : Long.parseLong(duration.trim());
		} catch (Exception e) {
			return -1;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing to release
			}
		}
	}
}
