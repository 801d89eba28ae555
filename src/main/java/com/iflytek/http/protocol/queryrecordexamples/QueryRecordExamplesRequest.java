/*
 * Requests a window of recording examples: LimitedRequest's offset and limit are sent as start and
 * count, and the response goes to QueryRecordExamplesParser.
 */
package com.iflytek.http.protocol.queryrecordexamples;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.LimitedRequest;
import com.iflytek.http.protocol.UrlHttpRequest;

public class QueryRecordExamplesRequest extends LimitedRequest {
	public QueryRecordExamplesRequest() {
		_requestName = "queryrecordexamples";
		_requestTypeId = 150;
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new UrlHttpRequest(_requestName, new QueryRecordExamplesParser());
	}

	@Override
	public String getPostContent() {

		ProtocolParams params = new ProtocolParams();
		// For example, offset 20 and limit 10 send start=20 and count=10.
		params.addStringParam("start", String.valueOf(offset));
		params.addStringParam("count", String.valueOf(limit));

		return new BusinessLogicalProtocol().buildContent(params);
	}

}
