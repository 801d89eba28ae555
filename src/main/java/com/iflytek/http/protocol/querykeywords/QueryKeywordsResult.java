/*
 * Collects the hot search words of one page in the order they arrive, on top of the BasePageResult
 * paging fields.
 */
package com.iflytek.http.protocol.querykeywords;

import com.iflytek.http.protocol.BasePageResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot search words.
 */
public class QueryKeywordsResult extends BasePageResult {
	private static final long serialVersionUID = 1L;

	private final ArrayList<String> words = new ArrayList<String>();

	/**
	 * Null words are dropped, so size() counts only the words added.
	 */
	public void addWord(String word) {
		if (word != null) {
			words.add(word);
		}
	}

	/**
	 * Returns the live list, not a copy; changes made through it change this result.
	 */
	public List<String> getList() {
		return words;
	}

	public int size() {
		return words.size();
	}

	public boolean isEmpty() {
		return words.isEmpty();
	}
}
