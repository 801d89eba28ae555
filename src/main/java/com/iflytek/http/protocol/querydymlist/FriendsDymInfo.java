package com.iflytek.http.protocol.querydymlist;

import java.io.Serializable;

/**
 * One entry of a friend's activity list; mTime is "yyyy-MM-dd HH:mm:ss".
 */
public class FriendsDymInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mTime;
}
