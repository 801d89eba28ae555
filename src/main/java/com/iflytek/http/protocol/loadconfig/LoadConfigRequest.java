package com.iflytek.http.protocol.loadconfig;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;

/**
 * The `config` request the splash screen sends at every start: who the user is (caller, user id,
 * login token) and what this build supports. LoadConfigProtocol sends it and reads the answer
 * into a ConfigInfo.
 */
public class LoadConfigRequest extends BaseRequest {

	private String caller;
	private String userId;
	private String loginPwd;
	private String productId;
	private String supportFreeFlow;
	private String supportFreeUse;

	public LoadConfigRequest() {
		_requestName = "config";
		_requestTypeId = 100;
	}

	@Override
	public void setCaller(String caller) {
		this.caller = caller;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setSupportFreeFlow(String supportFreeFlow) {
		this.supportFreeFlow = supportFreeFlow;
	}

	public void setSupportFreeUse(String supportFreeUse) {
		this.supportFreeUse = supportFreeUse;
	}

	@Override
	public String getPostContent() {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("productid", productId);
		params.addStringParam("caller", caller);
		params.addStringParam("userid", userId);
		params.addStringParam("loginpwd", loginPwd);
		params.addStringParam("supportfreeflow", supportFreeFlow);
		params.addStringParam("freetrial", supportFreeUse);
		return new BusinessLogicalProtocol().buildPostContent(params);
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new LoadConfigProtocol();
	}
}
