/*
 * Extends the common result with the account info, user business info and free tips that
 * QueryUserInfoParser fills in; each getter returns null when the response lacked that element.
 */
package com.iflytek.http.protocol.queryuserinfo;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.loadconfig.UserBusinessInfo;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;

public class QueryUserInfoResult extends BaseResult{

	private static final long serialVersionUID = -1862389312808379672L;
	
	private AccountInfo mAccountInfo;

	/**
	 * The field and its accessors keep the spelling Bussness, which QueryUserInfoParser calls.
	 */
	private UserBusinessInfo mUserBussnessInfo;

	private FreeTips mFreeTips;

	public AccountInfo getAccountInfo() {
		return mAccountInfo;
	}

	public void setAccountInfo(AccountInfo mAccountInfo) {
		this.mAccountInfo = mAccountInfo;
	}
	
	public void setUserBussnessInfo(UserBusinessInfo mUserBussnessInfo) {
		this.mUserBussnessInfo = mUserBussnessInfo;
	}

	public UserBusinessInfo getUserBussnessInfo() {
		return mUserBussnessInfo;
	}

	public FreeTips getFreeTips() {
		return mFreeTips;
	}

	public void setFreeTips(FreeTips mFreeTips) {
		this.mFreeTips = mFreeTips;
	}
}
