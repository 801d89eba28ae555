/*
 * Holds a parsed login reply: the status fields inherited from BaseResult plus user business info,
 * account info, a coin amount and a token, all filled in by LoginResultParser.
 */
package com.iflytek.http.protocol.login;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.loadconfig.UserBusinessInfo;
import com.iflytek.http.protocol.querydymlist.AccountInfo;

public class LoginResult extends BaseResult {
	public UserBusinessInfo mUserBussnessInfo;
	public AccountInfo mAccountInfo;
	/**
	 * Stays 0 unless the reply carries an addmoney tag.
	 */
	public int mCoin;
	public String mToken;

	public LoginResult() {
	}

	public void setUserBussnessInfo(UserBusinessInfo info) {
		mUserBussnessInfo = info;
	}

	public UserBusinessInfo getUserBussnessInfo() {
		return mUserBussnessInfo;
	}

	public AccountInfo getAccountInfo() {
		return mAccountInfo;
	}

	public void setAccountInfo(AccountInfo mAccountInfo) {
		this.mAccountInfo = mAccountInfo;
	}
}
