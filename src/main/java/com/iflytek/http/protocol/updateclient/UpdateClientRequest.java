/*
 * Has the same shape as the "update" request but uses the name "updateclient" and its own type id.
 * The download source is posted as downfrom, and replies are parsed as version-check results by
 * CheckVersionResultParser, both for the handler and for getResultParser.
 */
package com.iflytek.http.protocol.updateclient;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.ApiRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;
import com.iflytek.http.protocol.update.CheckVersionResultParser;

public class UpdateClientRequest extends ApiRequest {
	
	//下载来源
	private String downFrom;
	
	
	public UpdateClientRequest(String downFrom){
		this._requestName = "updateclient";
		this._requestTypeId = 164;
		this.downFrom = downFrom;
		// Like the "update" request, this one is marked as not using the new interface.
		this.mIsNewInterface = false;
	}

	@Override
	public ResultParser getResultParser() {
		return new CheckVersionResultParser();
	}

	@Override
	public String getPostContent() {
		ProtocolParams ps = new ProtocolParams();
		
		ps.addStringParam("downfrom", downFrom);

		return new BusinessLogicalProtocol().buildPostContent(ps);
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new UrlHttpRequest(_requestName, new CheckVersionResultParser());
	}


}
