/*
 * Holds a personal balance reply: the balance arrives as a string through setMoney, and both
 * getters run it through SafeParser.parseInt so the int and string views agree.
 */
package com.iflytek.http.protocol.queryusermoney;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.utility.SafeParser;

/**
 * 查询个人余额返回结果
 *
 */

public class QueryUserMoneyResult extends BaseResult
{
	private static final long serialVersionUID = 1L;
	
	private String mMoney;
	public String mFreezeMoney;
	
	public void setMoney(String money) {
		mMoney = money;
	}
		
	/**
	 * 获取余额值
	 */
	public int getMoneyCount() {
		return SafeParser.parseInt(mMoney);
	}
	
	/**
	 * 获取解析为整数后的金额字符串
	 */
	public String getMoney() {
		return String.valueOf(SafeParser.parseInt(mMoney));
	}
}
