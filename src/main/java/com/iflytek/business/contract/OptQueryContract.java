/*
 * Declares the callbacks for operator-info and ring-status queries. Each reports success with its
 * parsed result, or failure with a flag telling whether a network error caused it.
 */
package com.iflytek.business.contract;

import com.iflytek.http.protocol.q_opinfo.OptNodeV5;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;

/**
 * 定义了订购查询的两个回调接口
 */
public class OptQueryContract
{
	public interface OptInfoCallback
	{
		void onQueryOptInfoSuccess(OptNodeV5 optInfoNode, String number);

		void onQueryOptInfoFailed(boolean networkError);
	}

	public interface StatusCallback
	{
		void onQueryStatusSuccess(QueryUserRingStatusResultV5 statusNode);

		void onQueryStatusFailed(boolean networkError);
	}
	
	
}
