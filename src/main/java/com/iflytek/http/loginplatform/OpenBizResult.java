package com.iflytek.http.loginplatform;

import com.iflytek.http.protocol.BaseResult;

/**
 * Outcome of opening a business on the operator's page: mOpenResultCode 0 when opened (negative
 * codes for the failures), mOperateCode the bits of what was opened (1 colour ring, 2 and 4 DIY),
 * and the operator's own return code and text.
 */
public class OpenBizResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public int mOpenResultCode;

	public int mOperateCode;

	public String mCmmRetCode;

	public String mCmmRetDesc;
}
