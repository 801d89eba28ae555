/*
 * Holds one page of parsed categories on top of the paging fields of BasePageResult.
 */
package com.iflytek.http.protocol.querycategorylist;

import com.iflytek.http.protocol.BasePageResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of categories ("cats").
 */
public class QueryCategoryListResult extends BasePageResult {
	private static final long serialVersionUID = 1L;

	public ArrayList<Category> cats = new ArrayList<Category>();

	/**
	 * A null list is ignored; otherwise its categories are appended after the ones already held,
	 * so pages add up in order.
	 */
	public void addList(List<Category> list) {
		if (list != null) {
			cats.addAll(list);
		}
	}

	public boolean isEmpty() {
		return cats.isEmpty();
	}
}
