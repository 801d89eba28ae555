package com.iflytek.http.protocol.querytextcategorylist;

import com.iflytek.http.protocol.BaseResult;

import java.io.Serializable;

/**
 * Example texts by category; only its Item is used.
 */
public class QueryTextCategoryListResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	/**
	 * One example text.
	 */
	public static class Item implements Serializable {
		private static final long serialVersionUID = 1L;

		public String content;
	}
}
