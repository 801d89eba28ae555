/*
 * Carries one key, value and duration to cache.a when run on an executor thread, logging and
 * swallowing any Throwable so a failed write never reaches whoever queued it.
 */
package com.iflytek.cache;

import com.iflytek.utility.AppLog;

import java.io.Serializable;

public class CacheWriteTask implements Runnable {
	private final String key;
	private final Serializable value;
	private final int duration;
	
	private final org.a.a.a cache;
	
	
	public CacheWriteTask(String key, Serializable value, int duration,
			org.a.a.a cache) {
		super();
		this.key = key;
		this.value = value;
		this.duration = duration;
		this.cache = cache;
	}


	@Override
	public void run() {
		try {
			cache.a(key, value, duration);
		} catch (Throwable e) {
			AppLog.logError("jdoe", "存储"+key+"失败");
			e.printStackTrace();
		}
	}
}
