package com.iflytek.ui.helper;

import com.iflytek.http.protocol.searchringandsuit.SearchRingAndSuitResult;

/**
 * The search result a ring detail page was opened from, with the hot-word flag ("1" or "0"), the
 * item index and the search source, kept by MyApplication for the detail page's statistics.
 */
public class RingDetailEvent {
	public final SearchRingAndSuitResult mResult;
	public final String mHotWord;
	public final int mIndex;
	public final String mFrom;

	public RingDetailEvent(SearchRingAndSuitResult result, String hotWord, int index, String from) {
		mResult = result;
		mHotWord = hotWord;
		mIndex = index;
		mFrom = from;
	}
}
