package com.iflytek.http.protocol.queryhomeres;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rings of the home ring tab, as cached by CacheForEverHelper.saveKuRingTab.
 */
public class QueryHomeResResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public List<RingResItem> mKuRingResList = new ArrayList<RingResItem>();

	public int size() {
		return mKuRingResList != null ? mKuRingResList.size() : 0;
	}
}
