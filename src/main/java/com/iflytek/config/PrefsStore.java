/*
 * Wraps one SharedPreferences file at a time behind a lazily created singleton. openPrefs selects
 * the current file and caches each opened SharedPreferences by name. Every later read or write
 * goes to that file until the next openPrefs call, so each caller must open its file before using
 * the store.
 */
package com.iflytek.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.ui.MyApplication;
import com.iflytek.common.utils.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PrefsStore {

	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;
	
	public final static Map<String, SharedPreferences> sharedPrefsCache = new ConcurrentHashMap<String, SharedPreferences>();

	static class InstanceHolder {
		static PrefsStore instance = new PrefsStore();
	}

	public static PrefsStore getInstance() {
		return InstanceHolder.instance;
	}

	private PrefsStore() {
	}

	/**
	 * An empty name returns false and keeps the previously selected file. Every successful open
	 * takes a fresh editor.
	 */
	public boolean openPrefs(String prefsName) {
		if (StringUtils.isEmpty(prefsName)) {
			return false;
		}
		if(sharedPrefsCache != null){
		prefs = sharedPrefsCache.get(prefsName);
			if(prefs != null){
				editor = prefs.edit();
			}
		}
		if(prefs == null){
			prefs = MyApplication.getInstance().getSharedPreferences(
					prefsName , Context.MODE_PRIVATE);
			editor = prefs.edit();
			if(sharedPrefsCache != null){
				sharedPrefsCache.put(prefsName, prefs);
			}
			
		}
		return true;
	}

	public boolean isReady() {
		// Always true, so callers that return this value report success regardless of what
		// happened.
		return true;
	}

	public boolean removeKey(String key) {
		// apply updates the in-memory values at once and writes them to disk in the background.
		editor.remove(key).apply();
		return true;
	}

	/** Removes every key of the open file. */
	public boolean clear() {
		editor.clear().apply();
		return true;
	}

	public boolean putString(String key, String value) {
		editor.putString(key, value).apply();
		return true;
	}

	public boolean putInt(String key, int value) {
		editor.putInt(key, value).apply();
		return true;
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}
}
