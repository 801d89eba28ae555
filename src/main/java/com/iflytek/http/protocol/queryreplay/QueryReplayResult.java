/*
 * Holds one page of replies to a comment as ReComment items, alongside the BasePageResult paging
 * fields.
 */
package com.iflytek.http.protocol.queryreplay;

import com.iflytek.http.protocol.BasePageResult;
import com.iflytek.http.protocol.queryalbumcomment.ReComment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the replies to a comment.
 */
public class QueryReplayResult extends BasePageResult {
	private static final long serialVersionUID = 1L;

	public List<ReComment> mRecommentList = new ArrayList<ReComment>();

	/**
	 * Null items are skipped.
	 */
	public void addItem(ReComment item) {
		if (item != null) {
			mRecommentList.add(item);
		}
	}

	/**
	 * The field is public and can be set to null from outside, so a null list counts as zero
	 * replies.
	 */
	public int size() {
		return mRecommentList != null ? mRecommentList.size() : 0;
	}
}
