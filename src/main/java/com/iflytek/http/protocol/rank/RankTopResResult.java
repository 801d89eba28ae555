package com.iflytek.http.protocol.rank;

import com.iflytek.http.protocol.BasePageResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the works of a rank list.
 */
public class RankTopResResult extends BasePageResult {
	private static final long serialVersionUID = 1L;

	public List<RingResItem> mResItems = new ArrayList<RingResItem>();

}
