/*
 * Volley request that sends an ApiRequest's prepared URL and body and turns the reply into a
 * BaseResult. The constructors pick the method and headers, and getBody returns the protocol's
 * content. parseNetworkResponse gunzips when the protocol expects zipped replies, may swap in a
 * local mock body in debug test mode, hands the bytes to the protocol's ResultParser through
 * parseBody, and credits addmoney to the application. The result reaches the Response.Listener
 * through deliverResponse.
 */
package com.iflytek.http.protocol;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.iflytek.AppConfig;
import com.iflytek.common.utils.IoUtils;
import com.iflytek.http.HttpCancelHelper;
import com.iflytek.test.LocalMockHelper;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.GzipUtils;
import com.iflytek.utility.log.LogConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserException;

public class VolleyProtocolRequest extends Request<BaseResult> {
	private String nonce;

	private ApiRequest protocol;

	private Object extra;
	private Response.Listener<BaseResult> listener;
	private Map<String, String> headers;
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Falls back to Volley's default headers only when no map was set, which after
		// construction happens only for a GET whose protocol gives no custom headers.
		return headers != null ? headers : super.getHeaders();
	}
	@Override
	protected void deliverResponse(BaseResult response) {
		notifyListener(response);
	}
	protected void notifyListener(BaseResult result)
	{
		if (listener != null)
		{
			listener.onResponse(result);
		}
	}
	public VolleyProtocolRequest(ApiRequest protocol, Response.Listener<BaseResult> listener, Response.ErrorListener errorListener)
	{
		
		super(Method.POST, protocol.getUrl(), errorListener);
		this.listener = listener;
		this.protocol = protocol;
		// mNotRetry swaps in the default timeout and backoff with zero retries; only this POST
		// constructor checks it.
		if (this.protocol.mNotRetry && getRetryPolicy() != null)
		{
			setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		}
		setTag(this.protocol._requestTypeId);
		applyHeaders();
	}
	
	public VolleyProtocolRequest(int httpMothod, ApiRequest protocol, Response.Listener<BaseResult> listener, Response.ErrorListener errorListener)
	{
		
		super(httpMothod, protocol.getUrl(), errorListener);
		this.listener = listener;
		this.protocol = protocol;
		setTag(this.protocol._requestTypeId);
		// A POST through this constructor gets the same header logic as the other constructor, but
		// not the mNotRetry policy.
		if (httpMothod == Method.POST) {
			applyHeaders();
		}else {
			Map<String, String> customReqestHeader = this.protocol.getCustomRequestHeader();
			if (customReqestHeader != null) {
				setHeaders(customReqestHeader);
			}
		}
		
	}
	
	

	public VolleyProtocolRequest withExtra(Object extra)
	{
		this.extra = extra;
		return this;
	}

	@Override
	public byte[] getBody() throws AuthFailureError
	{
		return protocol != null ? protocol.getContent() : null;
	}


	@SuppressWarnings("resource")
	@Override
	protected Response<BaseResult> parseNetworkResponse(NetworkResponse response)
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		BaseResult mResult = null;
		try
		{
			
			body.write(response.data);
			if (protocol != null && protocol.isZipDown())
			{
				// 解压返回结果
				try
				{
					// On decompression failure, body keeps the raw bytes and parsing proceeds on
					// them.
					body = GzipUtils.decompress(body);
				}
				catch (IOException e)
				{
				}
			}
			
			// Only with both debug logging and test mode on does a non-empty mock response for the
			// request name replace the body.
			if (LogConfig.isDebug && AppConfig.isTestMode && protocol != null)
			{
				String test_response = LocalMockHelper.readMockResponse(protocol._requestName);
				if (!TextUtils.isEmpty(test_response))
				{
					body.reset();
					byte[] bookbytes = test_response.getBytes("utf-8");
					body.write(bookbytes, 0, bookbytes.length);
				}
			}

			AppLog.logError("somusic", "返回包:" + body.toString());
			mResult = parseBody(body);
			
			// 处理挖矿（类型 229 的请求除外）
			if ((protocol == null || protocol._requestTypeId != 229) && mResult.requestSuccess() && mResult.mAddMoney > 0)
			{
				MyApplication.getInstance().addMoney(mResult.mAddMoney);
			}
			body.flush();
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}finally {
			IoUtils.closeQuietly(body);
		}

		// Success is returned even when parsing failed or threw, so listeners receive a null
		// result rather than a Volley error.
		return Response.success(mResult, HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * Null when there is no protocol, no parser, or the parser throws.
	 */
	private BaseResult parseBody(ByteArrayOutputStream inputData)
	{
		BaseResult result = null;
		if (protocol != null)
		{
			ResultParser parser = protocol.getResultParser();
			if (parser != null)
			{
				try
				{
					result = parser.parse(inputData);
				}
				catch (XmlPullParserException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * The constructors tag every request with _requestTypeId. VolleyRetryHelper.cancel passes that
	 * id to HttpCancelHelper.cancelRequests.
	 */
	public VolleyProtocolRequest send()
	{
		HttpCancelHelper.addRequest(this);
		return this;
	}

	private void applyHeaders() {
		Map<String, String> customHeader = protocol.getCustomRequestHeader();
		if (customHeader != null) {
			setHeaders(customHeader);
		}else {
			// Without custom headers, only an f header with a dash-free random UUID is sent; the
			// value is kept in nonce.
			nonce = UUID.randomUUID().toString();
			nonce = nonce.replace("-", "");
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("f", nonce);
			setHeaders(header);
		}
	}

}
