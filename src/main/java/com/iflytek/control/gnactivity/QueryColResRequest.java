/*
 * Describes the paged q_cols request: it fixes the request name and type id, and pairs both the
 * HTTP handler and the result parser with QueryColResParser. getPostContent sends the column id,
 * the count, the np/ns flags and the paging values in one post body.
 */
package com.iflytek.control.gnactivity;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.PagedRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;
import com.iflytek.utility.SafeParser;

public class QueryColResRequest extends PagedRequest {
	/**
	 * ns and np are sent as "1" or "0"; both default to false, so "0" is sent unless the setters
	 * are called.
	 */
	public boolean ns;
	public boolean np;
	/**
	 * Sent as "sn" only when non-negative; pass a negative number to leave it out.
	 */
	public int mNum;
	public String mId;
	public QueryColResRequest(String id, int num) {
		super();
		_requestName = "q_cols";
		_requestTypeId = 251;
		this.mNum = num;
		this.mId = id;
	}

	@Override
	public boolean isAnalyse() {
		return true;
	}

	public void setNp(boolean bNp) {
		this.np = bNp;
	}

	public void setNs(boolean bNs) {
		this.ns = bNs;
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new UrlHttpRequest(_requestName, new QueryColResParser(),
				true);
	}

	@Override
	public ResultParser getResultParser() {
		return new QueryColResParser();
	}

	@Override
	public String getPostContent() {
		BusinessLogicalProtocol bp = new BusinessLogicalProtocol();
		// A blank page size becomes null, which is handed to buildPostContent as no size. A blank
		// page becomes index 0. Non-blank text is converted by SafeParser.parseInt.
		Integer pageSizeInt = StringUtils.isBlank(getPageSize()) ? null : Integer.valueOf(SafeParser.parseInt(getPageSize()));
		int pageIndexInt = StringUtils.isBlank(getPage()) ? 0 : SafeParser.parseInt(getPage());
		ProtocolParams params = new ProtocolParams();
		// With a null id the "id" parameter is omitted entirely.
		if (mId != null) {
			params.addStringParam("id", mId);
		}
		if (mNum >= 0) {
			params.addIntParam("sn", mNum);
		}

		params.addStringParam("np", np ? "1" : "0");
		params.addStringParam("ns", ns ? "1" : "0");
		// The parameters are wrapped under "qpm" together with the page id, the index and the
		// size.
		return bp.buildPostContent(params, "qpm", getPageId(), pageIndexInt, pageSizeInt);
	}
}
