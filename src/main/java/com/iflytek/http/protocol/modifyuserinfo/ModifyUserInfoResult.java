package com.iflytek.http.protocol.modifyuserinfo;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.loadconfig.UserInfo;
import com.iflytek.http.protocol.querydymlist.AccountInfo;

/**
 * Answer of modifyuserinfo: the account with its new nickname, and the user's business state.
 */
public class ModifyUserInfoResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	private AccountInfo mAccountInfo;

	private UserInfo mUserInfo;

	public AccountInfo getAccountInfo() {
		return mAccountInfo;
	}

	public void setAccountInfo(AccountInfo accountInfo) {
		mAccountInfo = accountInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		mUserInfo = userInfo;
	}
}
