package com.iflytek.http.protocol.querydymlist;

/**
 * System notes among the comments. Comments the client builds in itself carry no real user, so
 * their names are not clickable.
 */
public class Sysnote {

	private static boolean sSysNodeBugModel;

	/**
	 * Whether the comments shown are the built-in ones.
	 */
	public static boolean isSysNodeBugModel() {
		return sSysNodeBugModel;
	}
}
