package com.iflytek.http.protocol.s_task_sync;

import com.iflytek.http.protocol.BaseResult;

/**
 * Answer of s_task_sync, the colour ring setting sync: the work number, its share URL, the coins
 * earned and when the ring takes effect.
 */
public class S_task_syncResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public String mWkno;

	public String mShareUrl;

	public String mCoin;

	public String mEffTips;

	public String mEffTime;
}
