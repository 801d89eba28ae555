/*
 * Holds one page of ranking or column resources and grows as later pages are merged in. merge
 * first lets BasePageResult merge its paging fields, then appends items only when the incoming
 * result is this same type and is not empty.
 */
package com.iflytek.http.protocol.rank;

import com.iflytek.http.protocol.BasePageResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;

import java.util.ArrayList;

/**
 * 查询排行榜或者栏目中资源列表的返回结果
 */
public class QueryRankOrColumnResResult extends BasePageResult {
	private static final long serialVersionUID = 988646092001718857L;

	public ArrayList<RingResItem> mResItems;

	public QueryRankOrColumnResResult() {
		mResItems = new ArrayList<RingResItem>();
	}

	public boolean isEmpty() {
		return mResItems == null || mResItems.isEmpty();
	}

	/**
	 * An out-of-range index returns null instead of throwing; for example, index 5 on a 5-item
	 * list gives null.
	 */
	public RingResItem getItem(int i) {
		if (i < 0 || i >= mResItems.size()) { return null; }
		return mResItems.get(i);
	}

	/**
	 * 合并请求结果，追加新结果中的资源列表
	 */
	@Override
	public void merge(BasePageResult newResult) {
		super.merge(newResult);
		if (newResult instanceof QueryRankOrColumnResResult) {
			QueryRankOrColumnResResult result = (QueryRankOrColumnResResult) newResult;
			if (result.isEmpty() == false) {
				mResItems.addAll(result.mResItems);
			}
		}
	}

	public int size() {
		return mResItems.size();
	}
}
