/*
 * Keeps strings under a key made by joining two non-empty parts, and returns them only within
 * fifteen minutes of the last put. Expiry uses elapsedRealtime, so wall-clock changes do not
 * affect it. Expired entries are removed on read; empty keys or values are ignored on both get and
 * put.
 */
package com.iflytek.business.compat;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TimedCache {
	private Map<String, CacheEntry> entries = new HashMap<String, CacheEntry>();
	public String get(String keybase01, String keybase02){
		if (!TextUtils.isEmpty(keybase01) && !TextUtils.isEmpty(keybase02) && entries.containsKey(keybase01+ keybase02) ) {
			CacheEntry et = entries.get(keybase01+keybase02);
			if (et != null && !TextUtils.isEmpty(et.value)) {
				// Example: after a put at 1,000,000 ms, a get at 1,900,000 ms (900,000 ms later)
				// still hits, while one at 1,900,001 ms misses and evicts the entry.
				if ((SystemClock.elapsedRealtime() - et.timestamp) <= 15 * 60 * 1000) {		// 15分钟内的缓存有效
					return et.value;
				} else {
					entries.remove(keybase01+keybase02);
				}
			}
		}
		
		return null;
	}
	public void put(String keybase01, String keybase02, String value){
		if (!TextUtils.isEmpty(keybase01) && !TextUtils.isEmpty(keybase02) && !TextUtils.isEmpty(value) ) {
			CacheEntry et;
			if (entries.containsKey(keybase01+keybase02)) {
				et = entries.get(keybase01+keybase02);
				if (et == null) {
					et = new CacheEntry(value, 0);
					entries.put(keybase01+keybase02, et);
				}
			} else {
				et = new CacheEntry(value, 0);
				entries.put(keybase01+keybase02, et);
			}
			// Overwrites the value and timestamp even for an existing entry, so every put restarts
			// the fifteen-minute window.
			et.value = value;
			et.timestamp = SystemClock.elapsedRealtime();
		}
	}
	private class CacheEntry {
		String value;
		long timestamp = 0;
		public CacheEntry(String v, long t) {
			value = v;
			timestamp = t;
		}
	}
}
