/*
 * Builds the "update" version-check request. It posts the download source as downfrom and sets
 * mIsNewInterface to false. It gives CheckVersionResultParser both to the URL handler and to
 * callers of getResultParser.
 */
package com.iflytek.http.protocol.update;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.ApiRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;

public class UpdateRequest extends ApiRequest {
	
	private String downFrom;
	
	public UpdateRequest(String downFrom){
		_requestName = "update";
		mIsNewInterface = false;
		_requestTypeId = 106;
		this.downFrom = downFrom;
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
	
	@Override
	public ResultParser getResultParser() {
		return new CheckVersionResultParser();
	}

}
