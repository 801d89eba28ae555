/*
 * Builds the request that deletes a downloaded work. The constructor stores the user id and work
 * id and sets the request name and type id. getPostContent sends them as the userid and id XML
 * parameters, and the handler reads the reply with the base ResultParser.
 */
package com.iflytek.http.protocol.deletedownloadwork;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;

public class DeleteDownloadWorkRequest extends BaseRequest {

	private String userId;
	private String workId;

	
	public DeleteDownloadWorkRequest(String userId, String workId) {
		_requestName = "deletedownloadwork";
		_requestTypeId = 149;
		this.userId = userId;
		this.workId = workId;
	}

	@Override
	public String getPostContent() {
		ProtocolParams params = new ProtocolParams();
		
		params.addStringParam("userid", userId);
		params.addStringParam("id", workId);
		BusinessLogicalProtocol logicalProtocol = new BusinessLogicalProtocol();
		String strXml = logicalProtocol.buildXml(params);
		return strXml;
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new UrlHttpRequest(_requestName, new ResultParser());
	}
}
