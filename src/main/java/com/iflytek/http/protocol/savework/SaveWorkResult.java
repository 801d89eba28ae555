package com.iflytek.http.protocol.savework;

import com.iflytek.http.protocol.BaseResult;

/**
 * Answer of s_wk, saving a work: its number and share URL (the coins are BaseResult.mAddMoney).
 */
public class SaveWorkResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public String mWorkNo;

	public String mShareUrl;
}
