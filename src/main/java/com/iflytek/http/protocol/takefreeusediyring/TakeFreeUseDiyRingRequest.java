/*
 * Builds the "takefreeusediyring" request. The constructor stores the activity id, free type and
 * mobile number, getPostContent sends them as actid, caller and freetype, and the reply goes
 * through the base ResultParser.
 */
package com.iflytek.http.protocol.takefreeusediyring;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;

public class TakeFreeUseDiyRingRequest extends BaseRequest{

	private String actId;
	
	private String caller;
	
	private String freeType;
	
	
	public TakeFreeUseDiyRingRequest(String mobile,String actId, String freeType){
		this._requestName = "takefreeusediyring";
		this._requestTypeId = 151;

		this.actId = actId;
		// The mobile argument is sent under the name "caller".
		this.caller = mobile;
		this.freeType = freeType;
	}
	
	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new UrlHttpRequest(_requestName, new ResultParser());
	}
	
	@Override
	public String getPostContent() {
		ProtocolParams ps = new ProtocolParams();
		ps.addStringParam("actid", this.actId);
		ps.addStringParam("caller", this.caller);
		ps.addStringParam("freetype", this.freeType);
		
		return new BusinessLogicalProtocol().buildPostContent(ps);
	}
}
