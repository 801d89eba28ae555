/*
 * Reads the o_biz reply code: 0000 counts as success, and 5003 and 5004 mark the two user cases
 * checked below.
 */
package com.iflytek.http.protocol.orderbiz;

import com.iflytek.http.protocol.model.BaseSmartCallResult;

public class OrderBizResult extends BaseSmartCallResult{
	@Override
	public boolean requestSuc() {
		return "0000".equals(retcode);
	}

	public boolean isCRUser(){
		return "5003".equals(retcode);
	}

	/**
	 * 是否是vip会员
     */
	public boolean isVIPUser(){
		return "5004".equals(retcode);
	}
}
