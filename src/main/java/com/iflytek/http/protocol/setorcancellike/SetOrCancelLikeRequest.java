/*
 * Builds the "setOrcancelenjoywork" request, sending user id, id, type and a settype flag derived
 * from isLike. It also adds the current application session id as "scene". The reply is parsed
 * with the same ShareResultParser used by the local-ring request.
 */
package com.iflytek.http.protocol.setorcancellike;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.UrlHttpRequest;
import com.iflytek.ui.MyApplication;

public class SetOrCancelLikeRequest extends BaseRequest
{
	private String userId;

	private String ringId;

	private String type;

	private String setType;

	public SetOrCancelLikeRequest(String userId, String ringId, String type, boolean isLike)
	{
		this._requestName = "setOrcancelenjoywork";
		this._requestTypeId = 133;

		this.userId = userId;
		this.ringId = ringId;
		this.type = type;
		// isLike true is sent as settype "1" and false as "0".
		this.setType = isLike ? "1" : "0";

	}

	@Override
	public AbstractHttpRequest getRequestHandler()
	{
		return new UrlHttpRequest(_requestName, new com.iflytek.http.protocol.setcolorringbyidv3.ShareResultParser(1));
	}

	@Override
	public String getPostContent()
	{
		ProtocolParams ps = new ProtocolParams();
		ps.addStringParam("userid", this.userId);
		ps.addStringParam("id", this.ringId);
		ps.addStringParam("type", this.type);
		ps.addStringParam("settype", this.setType);
        // Read from the application singleton each time the body is built, not when the request is
        // constructed.
        ps.addStringParam("scene", MyApplication.getInstance().getSessionId());
		return new BusinessLogicalProtocol().buildPostContent(ps);
	}

}
