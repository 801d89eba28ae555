/*
 * Builds the request for one page of a column's entries. The column id goes into the params as
 * "id", and BusinessLogicalProtocol wraps it with the "qpm" marker, the page id, the page number
 * and an optional page size. Replies are parsed by QueryColumnListParser.
 */
package com.iflytek.http.protocol.querycolumnlist;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.PagedRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.utility.SafeParser;
import com.iflytek.common.utils.StringUtils;

public class QueryColumnListRequest extends PagedRequest {
	
	public QueryColumnListRequest(String columnId) {
		super();
		_requestName = "q_col_list";
		_requestTypeId = 242;
		this.columnId = columnId;
	}

	private String columnId;

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return null;
	}

	@Override
	public String getPostContent() {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("id", columnId);
		BusinessLogicalProtocol blp = new BusinessLogicalProtocol();
		// An empty page size is sent as null, so no number is parsed from an empty string.
		Integer pageSize = StringUtils.isEmpty(getPageSize()) ? null : SafeParser
				.parseInt(getPageSize());
		return blp.buildPageRequest(params, "qpm", getPageId(),
				SafeParser.parseInt(getPage()), pageSize);
	}

	@Override
	public ResultParser getResultParser() {
		return new QueryColumnListParser();
	}

}
