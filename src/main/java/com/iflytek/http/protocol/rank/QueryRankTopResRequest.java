/*
 * Builds the POST body for fetching the resources of one ranking (q_top_res, type 244). It sends
 * the constructor's resource id as the string param "id" in a targeted "qpm" request with the
 * current paging. Replies are parsed with RankTopResResultParser.
 */
package com.iflytek.http.protocol.rank;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.PagedRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;
import com.iflytek.utility.SafeParser;
import com.iflytek.common.utils.StringUtils;

/**
 * 查询排行榜资源的请求
 */
public class QueryRankTopResRequest extends PagedRequest {
	/**
	 * Set once in the constructor and read each time getPostContent builds a body.
	 */
	private String resourceId;

	public QueryRankTopResRequest(String _resourceId) {
		_requestName = "q_top_res";
		_requestTypeId = 244;
		resourceId = _resourceId;
	}

	@Override
	public String getPostContent() {

		BusinessLogicalProtocol protocol = new BusinessLogicalProtocol();

		ProtocolParams params = new ProtocolParams();
		params.addStringParam("id", resourceId);

		// Same paging rule as the list request: an empty page size becomes null and an empty page
		// becomes 0.
		Integer pageSize = null;
		if (false == StringUtils.isEmpty(this.getPageSize())) {
			pageSize = SafeParser.parseInt(this.getPageSize());
		}

		int page = 0;
		if (false == StringUtils.isEmpty(this.getPage())) {
			page = SafeParser.parseInt(this.getPage());
		}

		return protocol.buildTargetedRequest(params, "qpm", this.getPageId(), page, pageSize);
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new UrlHttpRequest(this._requestName, new RankTopResResultParser(), true);
	}

	@Override
	public ResultParser getResultParser() {
		return new RankTopResResultParser();
	}

}
