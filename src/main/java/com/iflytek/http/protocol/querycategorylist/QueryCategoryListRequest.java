/*
 * Describes the paged category list request: the constructor sets its name, type and page size.
 * getRequestHandler wraps the name and a new QueryCategoryListParser in a UrlHttpRequest, and
 * getPostContent builds the paged "qpm" body.
 */
package com.iflytek.http.protocol.querycategorylist;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.PagedRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;
import com.iflytek.utility.SafeParser;

/**
 * Paged query of the category list (request "q_cat_list", type 241). The constructor takes the
 * page size.
 */
public class QueryCategoryListRequest extends PagedRequest {

	public QueryCategoryListRequest(int pageSize) {
		_requestName = "q_cat_list";
		_requestTypeId = 241;
		// The page size is stored as a string and parsed back to an int in getPostContent, so a
		// size of 20 is sent as 20.
		setPageSize(String.valueOf(pageSize));
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new UrlHttpRequest(_requestName, getResultParser(), true);
	}

	@Override
	public String getPostContent() {
		// No extra parameters are passed (null); the stored page and page size strings go through
		// SafeParser to become ints.
		return new BusinessLogicalProtocol().buildPageRequest(null, "qpm", getPageId(),
				SafeParser.parseInt(getPage()), SafeParser.parseInt(getPageSize()));
	}

	@Override
	public ResultParser getResultParser() {
		return new QueryCategoryListParser();
	}
}
