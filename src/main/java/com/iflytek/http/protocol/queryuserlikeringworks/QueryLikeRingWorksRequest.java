/*
 * Requests a paged list of liked ring works for one works id: getPostContent adds the id and
 * paging values to the body, and both the result parser and the URL handler use
 * QueryRingWorksParser.
 */
package com.iflytek.http.protocol.queryuserlikeringworks;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.PagedRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;
import com.iflytek.http.protocol.queryringworks.QueryRingWorksParser;
import com.iflytek.utility.SafeParser;
import com.iflytek.common.utils.StringUtils;

/**
 * 我喜欢的铃声
 */
public class QueryLikeRingWorksRequest extends PagedRequest {

	/**
	 * 作品ID
	 */
	private String worksId;

	public QueryLikeRingWorksRequest(String worksId) {
		super();
		_requestName = "q_colt_wks";
		_requestTypeId = 317;
		this.worksId = worksId;
	}

	@Override
	public String getPostContent() {
		BusinessLogicalProtocol blp = new BusinessLogicalProtocol();
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("id", worksId);
		// An empty page becomes 0 and an empty page size becomes null; otherwise each is parsed
		// with SafeParser, so page "3" gives 3.
		return blp.buildPagedPostContent(params, "qpm", getPageId(),
				StringUtils.isEmpty(getPage()) ? 0
						: SafeParser.parseInt(getPage()),
				StringUtils.isEmpty(getPageSize()) ? null
						: Integer.valueOf(SafeParser.parseInt(getPageSize())));
	}

	@Override
	public ResultParser getResultParser() {
		return new QueryRingWorksParser();
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		// Creates a new parser here instead of reusing the one from getResultParser.
		return new UrlHttpRequest(_requestName, new QueryRingWorksParser(), true);

	}

}
