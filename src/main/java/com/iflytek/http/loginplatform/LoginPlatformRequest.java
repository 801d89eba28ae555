/*
 * Describes the third-party login call: the constructor fixes request name, path prefix, type id
 * 313 and request mode 1, getPostContent encodes phone and type into the body, and
 * LoginPlatformParser reads the reply.
 */
package com.iflytek.http.loginplatform;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.SecureRequest;

/**
 * 第三方登录请求封装
 *
 */
public class LoginPlatformRequest extends SecureRequest {
	private String phone;
	private String loginType;
	
	public LoginPlatformRequest(String phone, String loginType) {
		this.phone = phone;
		this.loginType = loginType;
		_requestName = "l_ring";
		pathPrefix = "core";
		_requestTypeId = 313;
		this.requestMode = 1;
	}
	@Override
	protected ProtocolParams getProtocolParams() {
		// Returns null; the parameters travel in the body built by getPostContent.
		return null;
	}
	@Override
	public String getPostContent() {
		BusinessLogicalProtocol blp = new BusinessLogicalProtocol();
		ProtocolParams protocolParams = new ProtocolParams();
		protocolParams.addStringParam("phone", phone);
		protocolParams.addStringParam("type", loginType);
		return blp.c(protocolParams);	
	}
	@Override
	public ResultParser getResultParser() {
		return new LoginPlatformParser();
	}

}
