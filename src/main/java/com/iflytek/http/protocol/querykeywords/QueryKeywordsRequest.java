/*
 * Requests the hot-keyword list page by page. The post body is built from PagedRequest's paging
 * parameters, and responses go to QueryKeywordsParser through a UrlHttpRequest named after this
 * request.
 */
package com.iflytek.http.protocol.querykeywords;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.PagedRequest;
import com.iflytek.http.protocol.UrlHttpRequest;

/**
 * 查询关键字
 */
public class QueryKeywordsRequest extends PagedRequest {
	
	public QueryKeywordsRequest() {
		_requestName = "queryhotkeywords";
		_requestTypeId = 159;
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		// Creates a new handler and parser on each call, so no parsing state carries over between
		// requests.
		return new UrlHttpRequest(_requestName, new QueryKeywordsParser());
	}

	@Override
	public String getPostContent() {
		ProtocolParams params = new ProtocolParams();
		addPageParams(params);
		return new BusinessLogicalProtocol().buildContent(params);
	}
}
