/*
 * Builds the POST body for the q_top_list query (type 240) from the paging fields. Replies go to
 * RankTopResultParser, which both getResultParser and getRequestHandler create.
 */
package com.iflytek.http.protocol.rank;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.PagedRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;
import com.iflytek.utility.SafeParser;
import com.iflytek.common.utils.StringUtils;

/**
 * 查询排行榜列表请求类
 */
public class QueryRankTopListRequest extends PagedRequest {

	public QueryRankTopListRequest() {
		_requestName = "q_top_list";
		_requestTypeId = 240;
	}

	@Override
	public String getPostContent() {

		// 构造POST请求内容
		BusinessLogicalProtocol protocol = new BusinessLogicalProtocol();

		Integer pageSize = null;

		// An empty page size stays null and is passed on as null, while an empty page falls back
		// to 0.
		if (false == StringUtils.isEmpty(this.getPageSize())) {
			pageSize = SafeParser.parseInt(this.getPageSize());
		}

		int page = 0;
		if (false == StringUtils.isEmpty(this.getPage())) {
			page = SafeParser.parseInt(this.getPage());
		}

		// No params are sent: the first argument to buildRequest is null.
		return protocol.buildRequest(null, this.getPageId(), page, pageSize);
	}

	@Override
	public ResultParser getResultParser() {
		return new RankTopResultParser();
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new UrlHttpRequest(this._requestName, new RankTopResultParser(), true);
	}
}
