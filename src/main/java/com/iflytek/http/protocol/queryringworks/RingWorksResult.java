package com.iflytek.http.protocol.queryringworks;

import com.iflytek.http.protocol.BasePageResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a user's works or liked works ("wks").
 */
public class RingWorksResult extends BasePageResult {
	private static final long serialVersionUID = 1L;

	public List<RingResItem> mResItems = new ArrayList<RingResItem>();

	public RingResItem getItem(int index) {
		if (mResItems == null || index < 0 || index >= mResItems.size()) {
			return null;
		}
		return mResItems.get(index);
	}

	public boolean isEmpty() {
		return mResItems == null || mResItems.isEmpty();
	}

	/**
	 * Takes over the paging of the next page and appends its works.
	 */
	public void mergeInfo(RingWorksResult next) {
		if (next == null) {
			return;
		}
		merge(next);
		if (next.mResItems != null) {
			if (mResItems == null) {
				mResItems = new ArrayList<RingResItem>();
			}
			mResItems.addAll(next.mResItems);
		}
	}
}
