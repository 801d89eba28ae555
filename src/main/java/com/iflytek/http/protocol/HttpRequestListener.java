/*
 * Receives either an error or a parsed result for a request id.
 */
package com.iflytek.http.protocol;

/**
 * http 访问监听器
 */

public interface HttpRequestListener {
	
	public void onHttpRequestError(int mode, int request, String error);

	public void onHttpRequestCompleted(BaseResult result, int request);

}
