/*
 * Gathers the ring resources of one page in the order they are added, with the BasePageResult
 * paging fields.
 */
package com.iflytek.http.protocol.queryringreslist;

import com.iflytek.http.protocol.BasePageResult;

import java.util.ArrayList;

/**
 * One page of ring resources ("resitem" elements).
 */
public class QueryRingResListResult extends BasePageResult {
	private static final long serialVersionUID = 1L;

	private final ArrayList<RingResItem> ringResList = new ArrayList<RingResItem>();

	/**
	 * Null items are dropped, so getRingResListSize counts only real items.
	 */
	public void addItem(RingResItem item) {
		if (item != null) {
			ringResList.add(item);
		}
	}

	public int getRingResListSize() {
		return ringResList.size();
	}
}
