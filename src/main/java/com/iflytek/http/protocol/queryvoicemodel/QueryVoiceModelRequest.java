/*
 * Requests the voice-model role list as type 142 with an empty parameter set. Each
 * getRequestHandler call returns a UrlHttpRequest holding a new QueryVoiceModelParser, so the
 * reply text that parser saves belongs to that one request.
 */
package com.iflytek.http.protocol.queryvoicemodel;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.UrlHttpRequest;

/**
 * 
 * 查询语音建模角色列表
 * 
 *
 */
public class QueryVoiceModelRequest extends BaseRequest
{
	public QueryVoiceModelRequest() {
		_requestName = "queryvoicemodel";
		this._requestTypeId = 142; // 请求号码为142
	}

	/**
	 * 这个请求不需要传输参数
	 */
	@Override
	public String getPostContent()
	{
		ProtocolParams requestParam = new ProtocolParams();
		BusinessLogicalProtocol pa = new BusinessLogicalProtocol();
		return pa.buildPostContent(requestParam);
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new UrlHttpRequest(_requestName, new QueryVoiceModelParser());
	}
}
