package com.iflytek.http.protocol.querycurcolorring;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;

/**
 * The colour ring currently set for a number; null when none is set (return code 200001).
 */
public class DefColorRingResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public RingResItem mDefColorRingItem;
}
