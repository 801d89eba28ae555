/*
 * Builds the bind-account request. The constructor stores the user's credentials and the account
 * details, and sets the request name and type id. getPostContent turns the stored values into XML
 * parameters through BusinessLogicalProtocol. Both the handler and getResultParser read the reply
 * with LoginResultParser. The constructor must run first, because the handler is built from the
 * request name it sets.
 */
package com.iflytek.http.protocol.bindaccount;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.ApiRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;
import com.iflytek.http.protocol.login.LoginResultParser;

/**
 * 绑定帐号请求
 */
public class BindAccountRequest extends ApiRequest
{
	/**用户登陆的id*/
	private String userId;
	/**用户登陆获取的token*/
	private String token;
	/**帐号类型*/
	private String accType;
	/**帐号*/
	private String account;
	/**昵称*/
	private String nickname;
	private String picUrl;
	/**绑定类型*/
	private String bindType;
	/**是否使用免费资格*/
	private String freeTrial;
	/**不校验验证码标识（"1"或"0"）*/
	private String uncheckCode;

	/**
	 * 创建BindAccount
	 */
	public BindAccountRequest(String userId, String token, String accType,
							  String account, String nickname, String picUrl,String bindType,String freeTrial, boolean checkCode)
	{
		this._requestName = "bindaccount";
		this._requestTypeId = 138;

		this.userId = userId;
		this.token = token;
		this.accType = accType;
		this.account = account;
		this.nickname = nickname;
		this.picUrl = picUrl;
		this.bindType = bindType;
		this.freeTrial = freeTrial;
		// The boolean becomes the string flag sent as unchkcode: true gives "1" and false gives
		// "0".
		this.uncheckCode = checkCode?"1":"0";
		mIsNewInterface = false;
	}

	/**
	 * 得到PostContent
	 *
	 * @return String
	 */
	@Override
	public String getPostContent()
	{
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("userid", userId);
		params.addStringParam("token", token);
        params.addStringParam("acctype",accType);
		params.addStringParam("account",account);
		// A non-null nickname is wrapped in a CDATA section, so its characters travel as text
		// inside the XML; for example, Tom becomes <![CDATA[Tom]]>. A null nickname is passed
		// through as null.
		params.addStringParam("nickname",nickname == null?nickname:"<!"+"[CDATA["+nickname+"]]>");
		params.addStringParam("picurl",picUrl);
        params.addStringParam("bindtype",bindType);
        params.addStringParam("freetrial",freeTrial);
        params.addStringParam("unchkcode",uncheckCode);
		return new BusinessLogicalProtocol().buildXml(params);
	}

	/**
	 * 得到请求的handler
	 *
	 * @return AbstractHttpRequest
	 */
	@Override
	public AbstractHttpRequest getRequestHandler() {
		// The handler is keyed by the request name set in the constructor, and it parses with the
		// same parser type that getResultParser returns.
		return new UrlHttpRequest(_requestName, new LoginResultParser());
	}

	/*
	 * 解析结果
	 * @see com.iflytek.http.protocol.ApiRequest#getResultParser()
	 */
	@Override
	public ResultParser getResultParser() {
		return new LoginResultParser();
	}


}
