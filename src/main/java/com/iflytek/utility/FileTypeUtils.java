package com.iflytek.utility;

import java.io.File;

/**
 * File name helpers.
 */
public class FileTypeUtils {

	/**
	 * The file name without its folder and last extension: "/a/b/song.remix.mp3" gives
	 * "song.remix". A name that starts with its only dot, such as ".mp3", is kept whole.
	 */
	public static String getBaseName(String path) {
		if (path == null)
			return null;
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
