package com.iflytek.utility;

import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.http.protocol.querykeywords.QueryKeywordsResult;

import java.util.ArrayList;

/**
 * The user's search history: newest keyword first, each keyword once, at most MAX_COUNT entries,
 * kept in CacheForEverHelper's keyword history.
 */
public class KeyWordHistory {

	public static final int MAX_COUNT = 10;

	private static KeyWordHistory instance;

	private ArrayList<String> keyWords;

	public static synchronized KeyWordHistory getInstance() {
		if (instance == null) {
			instance = new KeyWordHistory();
		}
		return instance;
	}

	private KeyWordHistory() {
	}

	/**
	 * Loads the saved history once the cache is initialised (at start, on the splash screen).
	 */
	public synchronized void postInit() {
		if (keyWords == null) {
			ArrayList<String> saved = CacheForEverHelper.loadKeywordsHistory();
			if (saved != null) {
				keyWords = new ArrayList<String>(saved);
			}
		}
	}

	/**
	 * Called when the hot keywords arrive; the history is loaded if that has not happened yet.
	 */
	public void postInit(QueryKeywordsResult keywords) {
		postInit();
	}

	/**
	 * Moves the trimmed keyword to the front and drops the oldest beyond MAX_COUNT; a blank keyword
	 * is ignored.
	 */
	public synchronized void addKeyWord(String keyWord) {
		if (keyWord == null || keyWord.trim().length() == 0) {
			return;
		}
		postInit();
		if (keyWords == null) {
			keyWords = new ArrayList<String>();
		}
		String word = keyWord.trim();
		keyWords.remove(word);
		keyWords.add(0, word);
		while (keyWords.size() > MAX_COUNT) {
			keyWords.remove(keyWords.size() - 1);
		}
		CacheForEverHelper.saveKeywordsHistory(new ArrayList<String>(keyWords));
	}
}
