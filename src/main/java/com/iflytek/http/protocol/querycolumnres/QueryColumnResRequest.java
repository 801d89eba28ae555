/*
 * Builds the request for one page of a column's resources, sending the column id as "id" with the
 * "qpm" marker, the page id and the page number. Both the UrlHttpRequest handler and
 * getResultParser parse replies with QueryColumnResParser.
 */
package com.iflytek.http.protocol.querycolumnres;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.PagedRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;
import com.iflytek.utility.SafeParser;

public class QueryColumnResRequest extends PagedRequest {

	public QueryColumnResRequest(String columnId) {
		super();
		_requestName = "q_col_res";
		_requestTypeId = 243;
		this.columnId = columnId;
	}

	private String columnId;

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new UrlHttpRequest(_requestName, new QueryColumnResParser(), true);
	}

	@Override
	public String getPostContent() {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("id", columnId);
		BusinessLogicalProtocol blp = new BusinessLogicalProtocol();
		// No page size is passed here, unlike the column-list request.
		return blp.buildPageRequest(params, "qpm", getPageId(),
				SafeParser.parseInt(getPage()), null);
	}

	@Override
	public ResultParser getResultParser() {
		return new QueryColumnResParser();
	}

}
