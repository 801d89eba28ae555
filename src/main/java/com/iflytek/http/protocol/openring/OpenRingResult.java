package com.iflytek.http.protocol.openring;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.loadconfig.UserBusinessInfo;

/**
 * Answer of opening the ring business: the user's business state afterwards.
 */
public class OpenRingResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public UserBusinessInfo mUserBussnessInfo;

	public UserBusinessInfo getUserBussnessInfo() {
		return mUserBussnessInfo;
	}
}
