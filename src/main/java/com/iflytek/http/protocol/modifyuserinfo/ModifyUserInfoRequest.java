/*
 * Holds the caller, user id and nickname for the modifyuserinfo request (type id 117), turns them
 * into post content through BusinessLogicalProtocol and names ModifyUserInfoHandler to send it.
 * The nickname is wrapped in CDATA, and any ]]> inside it is split across two sections: a]]>b
 * becomes <![CDATA[a]]]]><![CDATA[>b]]>, which reads back as a]]>b. A null nickname is passed on
 * as null without wrapping.
 */
package com.iflytek.http.protocol.modifyuserinfo;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;

public class ModifyUserInfoRequest extends BaseRequest {

	private String caller;
	private String userId;
	private String nickname;

	public ModifyUserInfoRequest() {
		_requestName = "modifyuserinfo";
		_requestTypeId = 117;
	}

	@Override
	public void setCaller(String user) {
		caller = user;
	}

	public void setUserId(String id) {
		userId = id;
	}

	public void setNickname(String name) {
		nickname = name;
	}

	@Override
	public String getPostContent() {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("caller", caller);
		params.addStringParam("userid", userId);
		// 拆分昵称中的 CDATA 结束符，避免破坏 XML 结构
		params.addStringParam("nickname", nickname != null ? "<![CDATA[" + nickname.replace("]]>", "]]]]><![CDATA[>") + "]]>" : null);
		BusinessLogicalProtocol blp = new BusinessLogicalProtocol();
		return blp.buildPostContent(params);
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new ModifyUserInfoHandler();
	}

}
