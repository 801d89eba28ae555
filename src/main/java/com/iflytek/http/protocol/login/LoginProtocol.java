/*
 * Builds the login request from public fields that the caller sets. BusinessLogicalProtocol turns
 * them into a post body of string parameters, and the reply goes to a LoginResultParser through a
 * UrlHttpRequest named after the request.
 */
package com.iflytek.http.protocol.login;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.ApiRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;

public class LoginProtocol extends ApiRequest {

	/**
	 * Holds "1" or "0", chosen once by the constructor's flag and sent as the unchkcode parameter.
	 */
	private String unchkCode;

	public String account;
	public String accType;
	public String nickname;
	public String picUrl;
	public String token;
	public String freeTrial;

	public LoginProtocol(boolean unchkCode) {
		this._requestName = "login";
		this._requestTypeId = 105;
		this.mIsNewInterface = false;
		this.unchkCode = unchkCode ? "1" : "0";
	}

	@Override
	public String getPostContent() {
		// Fields still null are handed to addStringParam as null. A set nickname is wrapped in
		// CDATA so that markup characters in it reach the server as text.
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("account", this.account);
		params.addStringParam("acctype", this.accType);
		// a "]]>" inside the nickname is split so it cannot close the CDATA section
		params.addStringParam("nickname", (this.nickname == null) ? this.nickname : "<![CDATA[" + this.nickname.replace("]]>", "]]]]><![CDATA[>") + "]]>");
		params.addStringParam("picurl", this.picUrl);
		params.addStringParam("token", this.token);
		params.addStringParam("freetrial", this.freeTrial);
		params.addStringParam("unchkcode", this.unchkCode);

		BusinessLogicalProtocol protocol = new BusinessLogicalProtocol();
		return protocol.buildPostContent(params);
	}

	@Override
	public ResultParser getResultParser() {
		return new LoginResultParser();
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new UrlHttpRequest(_requestName, getResultParser(), false);
	}

}
