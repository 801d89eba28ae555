/*
 * Adapts an ApiRequest to Volley: the constructor prepares the protocol and wraps it in a
 * VolleyProtocolRequest, and the bridge serves as both listeners, so Volley's success and error
 * paths each end in one RequestCallback.onVolleyResponse call.
 */
package com.iflytek.http.protocol;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.common.utils.StringUtils;

public class RequestBridge implements Response.ErrorListener, Response.Listener<BaseResult>
{
	private VolleyProtocolRequest request;
	private ApiRequest protocol;
	private RequestCallback callback;

	public RequestBridge(ApiRequest protocol, RequestCallback callback)
	{
		this.callback = callback;
		this.protocol = protocol;
		if (this.protocol != null)
		{
			// Must come first: the VolleyProtocolRequest constructors read the URL and headers
			// that this step sets.
			this.protocol.initVolleyParam();
			// SecureRequest chooses the method by requestMode (0 is GET, anything else POST);
			// other requests use GET only when their post content is blank.
			if(protocol instanceof SecureRequest) {
				if(((SecureRequest) protocol).requestMode == 0) {
					request = new VolleyProtocolRequest(Request.Method.GET, this.protocol, this, this);//get 请求
				}else {
					request = new VolleyProtocolRequest(this.protocol, this, this);
				}
			}else {
				if (StringUtils.isBlank(this.protocol.getPostContent()))
				{
					request = new VolleyProtocolRequest(Request.Method.GET, this.protocol, this, this);
				}
				else
				{
					request = new VolleyProtocolRequest(this.protocol, this, this);
				}
			}
			
		}
	}

	/**
	 * Returns null when protocol is null, since no request is built then.
	 */
	public static VolleyProtocolRequest createRequest(ApiRequest protocol, RequestCallback callback)
	{
		RequestBridge bridge = new RequestBridge(protocol, callback);
		return bridge.request;
	}

	
	@Override
	public void onResponse(BaseResult response)
	{
		notifyResult(response);
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		if (callback != null)
		{
			// Errors carry no result; the type id is -1 when no protocol was given.
			callback.onVolleyResponse(null, protocol!=null?protocol._requestTypeId:-1, true);
		}
	}

	public void notifyResult(BaseResult result)
	{
		if (callback != null)
		{
			callback.onVolleyResponse(result, protocol!=null?protocol._requestTypeId:-1, false);
		}
	}

	public interface RequestCallback
	{
		/**
		 * 请求回调
		 * 
		 * @param result 请求结果。若不为null，请判断result.requestSuccess()
		 * @param typeId
		 * @param isError result可能为null
		 */
		public void onVolleyResponse(BaseResult result, int typeId, boolean isError);
	}

}
