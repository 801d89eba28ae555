/*
 * Builds the paged request for ring resources, sending type, page, pagesize, categoryid and
 * ringtype as body parameters, and answers with a QueryRingResListProtocol handler. The ring type
 * is fixed at construction; setType and setCategoryId must be called before getPostContent,
 * otherwise those parameters are built from null.
 */
package com.iflytek.http.protocol.queryringreslist;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.PagedRequest;

public class QueryRingResPageProtocol extends PagedRequest {

	private String mType;
	private String mCategoryId;
	private String mRingType;

	public void setCategoryId(String id) {
		mCategoryId = id;
	}

	public QueryRingResPageProtocol(String ringtype) {
		mRingType = ringtype;
		_requestName = "queryrespage";
		_requestTypeId = 120;
	}

	public void setType(String type) {
		mType = type;
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new QueryRingResListProtocol();
	}

	@Override
	public String getPostContent() {

		ProtocolParams requestParams = new ProtocolParams();
		ProtocolParams bodyParams = new ProtocolParams();
		bodyParams.addStringParam("type", mType);
		// page and pagesize are read from the PagedRequest state at the moment the body is built,
		// not when this object is created.
		bodyParams.addStringParam("page", getPage());
		bodyParams.addStringParam("pagesize", getPageSize());
		bodyParams.addStringParam("categoryid", mCategoryId);
		bodyParams.addStringParam("ringtype", mRingType);
		return new BusinessLogicalProtocol().a(bodyParams, requestParams);
	}
}
