/*
 * A one-method callback. RingView extends it to receive its RingHost.
 */
package com.iflytek.business.contract;

/**
 * 单参数回调接口
 */
public interface ResultCallback<T>
{
	void onResult(T obj);
}
