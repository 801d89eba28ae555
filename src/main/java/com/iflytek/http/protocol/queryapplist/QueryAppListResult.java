package com.iflytek.http.protocol.queryapplist;

import com.iflytek.http.protocol.BasePageResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the recommended-app list.
 */
public class QueryAppListResult extends BasePageResult {
	private static final long serialVersionUID = 1L;

	private final ArrayList<AppItem> appList = new ArrayList<AppItem>();

	public void addAppItem(AppItem item) {
		if (item != null) {
			appList.add(item);
		}
	}

	/** The list itself, so that an adapter over it sees merged pages. */
	public List<AppItem> getAppList() {
		return appList;
	}

	/**
	 * Takes over the paging of the next page and appends its apps.
	 */
	public void mergeResult(QueryAppListResult next) {
		if (next == null) {
			return;
		}
		merge(next);
		appList.addAll(next.appList);
	}
}
