package com.iflytek.http.loginplatform;

import com.iflytek.http.protocol.BaseResult;

/**
 * Answer of the operator platform login: the token that opens the operator's business page.
 */
public class LoginPlatformResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public String mPlatformToken;
}
