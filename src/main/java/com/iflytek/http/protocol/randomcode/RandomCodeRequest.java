/*
 * Requests a random verification code as type 103. The caller set through setCaller is stored in
 * this class's own field and sent as "ustring", alongside the public use and cmd values and the
 * province and operator numbers. These values must be assigned before getPostContent reads them.
 */
package com.iflytek.http.protocol.randomcode;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.UrlHttpRequest;

/**
 * 请求随机验证码
 */

public class RandomCodeRequest extends BaseRequest
{
	private String provinceNo;
	private String operatorNo;
	public String caller;
	public String use; // 验证码用途
	public String cmd; // 验证码指令


	public RandomCodeRequest()
	{
		_requestName = "randomcode";
		this._requestTypeId = 103;
	}
	
	@Override
	public void setCaller(String caller){
		// Overridden so the value lands in this class's caller field, which is the one
		// getPostContent sends.
		this.caller=caller;
	}

	@Override
	public String getPostContent()
	{
		ProtocolParams requestParam = new ProtocolParams();
		requestParam.addStringParam("ustring", caller);
		requestParam.addStringParam("use", use);
		requestParam.addStringParam("cmd", cmd);
		requestParam.addStringParam("provinceno", provinceNo);
		requestParam.addStringParam("operatorno", operatorNo);
		BusinessLogicalProtocol pa = new BusinessLogicalProtocol();
		return pa.buildPostContent(requestParam);
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new UrlHttpRequest("randomcode", new RandomCodeParser());
	}
}
