/*
 * Holds one page of RingResItem entries. wks starts null and is created on demand.
 */
package com.iflytek.http.protocol.querycolumnres;

import com.iflytek.common.utils.CollectionUtils;
import com.iflytek.http.protocol.BasePageResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;

import java.util.ArrayList;

public class QueryColumnResResult extends BasePageResult {

	private static final long serialVersionUID = 7134141740582271082L;

	public ArrayList<RingResItem> wks;

	public int size() {
		return wks != null ? wks.size() : 0;
	}

	public void addList(ArrayList<RingResItem> items) {
		if (wks == null) {
			wks = new ArrayList<RingResItem>();
		}
		// The list is created even when items is null or empty, so after any addList call wks is
		// non-null.
		if (CollectionUtils.isNotEmpty(items)) {
			wks.addAll(items);
		}
	}
}
