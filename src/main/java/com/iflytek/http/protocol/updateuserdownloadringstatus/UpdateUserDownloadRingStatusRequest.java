/*
 * Builds the "updateuserdownloadringstatus" request, which posts an action flag and a user id and
 * parses the reply with UpdateUserDownloadRingStatusResultParser. getPostContent reads the session
 * config when the body is built, so the SessionManager singleton must hold a config by then.
 */
package com.iflytek.http.protocol.updateuserdownloadringstatus;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.UrlHttpRequest;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.ui.SessionManager;

public class UpdateUserDownloadRingStatusRequest extends BaseRequest
{

	private String action;

	private String userId;

	public UpdateUserDownloadRingStatusRequest(boolean action, String userId)
	{
		// The mapping is inverted: action true is sent as "0" and false as "1".
		this.action = action ? "0" : "1";
		this.userId = userId;

		this._requestName = "updateuserdownloadringstatus";
		this._requestTypeId = 167;
	}

	@Override
	public String getPostContent()
	{

		ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();

		String authorId = configInfo.getUserId();

		ProtocolParams ps = new ProtocolParams();
		ps.addStringParam("action", this.action);
		ps.addStringParam("userid", this.userId);

		return new BusinessLogicalProtocol().buildPostContent(ps);
	}

	@Override
	public AbstractHttpRequest getRequestHandler()
	{
		return new UrlHttpRequest(_requestName, new UpdateUserDownloadRingStatusResultParser());
	}

}
