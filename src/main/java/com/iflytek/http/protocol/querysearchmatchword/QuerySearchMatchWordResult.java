package com.iflytek.http.protocol.querysearchmatchword;

import com.iflytek.http.protocol.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for a typed word: the word, the display texts and the keys behind them (same
 * order in both lists).
 */
public class QuerySearchMatchWordResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public String mKeyWord;
	public List<String> mKeyWordList = new ArrayList<String>();
	public List<SearchKey> mTipWordsList = new ArrayList<SearchKey>();

	public boolean isEmpty() {
		return mTipWordsList == null || mTipWordsList.isEmpty();
	}
}
