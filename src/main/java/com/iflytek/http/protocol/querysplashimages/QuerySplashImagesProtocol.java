/*
 * Requests the splash image list with an empty body parameter set. Each request handler gets a new
 * QuerySplashImagesParser, so the raw XML each parser keeps is not shared between requests.
 */
package com.iflytek.http.protocol.querysplashimages;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.UrlHttpRequest;

public class QuerySplashImagesProtocol extends BaseRequest {

	public QuerySplashImagesProtocol() {
		_requestName = "querysplashimages";
		_requestTypeId = 143;
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new UrlHttpRequest(_requestName, new QuerySplashImagesParser());
	}

	@Override
	public String getPostContent() {
		BusinessLogicalProtocol p = new BusinessLogicalProtocol();
		ProtocolParams bp = new ProtocolParams();
		return p.a(bp);
	}

}
