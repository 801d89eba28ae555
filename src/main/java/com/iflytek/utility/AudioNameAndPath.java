package com.iflytek.utility;

/**
 * Title and file path of a sound, as DefaultRingProvider reads it for the current system rings.
 */
public class AudioNameAndPath {
	public String name;
	public String path;

	public AudioNameAndPath(String name, String path) {
		this.name = name;
		this.path = path;
	}
}
