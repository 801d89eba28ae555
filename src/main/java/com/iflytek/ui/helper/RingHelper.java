package com.iflytek.ui.helper;

import com.iflytek.cache.CacheForEverHelper;

/**
 * Remembers the title of the colour ring the user set last, so the Mine page can tell when its
 * shown colour ring is out of date.
 */
public class RingHelper {

	private static final String KEY_SET_RECORD = "key_set_ring_record";

	private static RingHelper instance;

	public static synchronized RingHelper getInstance() {
		if (instance == null) {
			instance = new RingHelper();
		}
		return instance;
	}

	private RingHelper() {
	}

	/**
	 * A null title clears the record.
	 */
	public void saveSetRecord(String title) {
		if (title == null) {
			CacheForEverHelper.remove(KEY_SET_RECORD);
		} else {
			CacheForEverHelper.saveWithMemory(KEY_SET_RECORD, title, true);
		}
	}

	public String getSavedRingTitle() {
		Object title = CacheForEverHelper.load(KEY_SET_RECORD);
		return title instanceof String ? (String) title : null;
	}
}
