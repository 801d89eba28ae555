/*
 * Builds the request for the colour ring currently set for a number, and parses its answer. The
 * caller number given to the constructor is the only parameter of the "qpm" post body. The parser
 * reads the status into a DefColorRingResult and, when a "ring" object is present, a RingResItem
 * into mDefColorRingItem.
 */
package com.iflytek.http.protocol.querycurcolorring;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.ApiRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;
import com.iflytek.http.protocol.queryringreslist.RingResItem;

/**
 * Query of the colour ring currently set for a number (request "q_cur_cr", type 221). The
 * answer is {"result": {status}, "ring": {ring item}}.
 */
public class QueryCurColorRingRequest extends ApiRequest {

	/**
	 * The number sent as "caller"; it is fixed for the life of the request.
	 */
	private final String caller;

	public QueryCurColorRingRequest(String caller) {
		this.caller = caller;
		_requestName = "q_cur_cr";
		_requestTypeId = 221;
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new UrlHttpRequest(_requestName, getResultParser(), true);
	}

	@Override
	public String getPostContent() {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("caller", caller);
		return new BusinessLogicalProtocol().buildPostContent(params, "qpm");
	}

	@Override
	public ResultParser getResultParser() {
		return new JsonResultParser() {
			@Override
			protected BaseResult parseFromJson(String json) {
				JSONObject root = JSONObject.parseObject(json);
				DefColorRingResult result = new DefColorRingResult();
				// A missing "result" object leaves the BaseResult status fields at their defaults.
				JSONObject status = root.getJSONObject("result");
				if (status != null) {
					parseBaseResult(result, status);
				}
				// Without a "ring" object, mDefColorRingItem stays null.
				JSONObject ring = root.getJSONObject("ring");
				if (ring != null) {
					result.mDefColorRingItem = new RingResItem(ring);
				}
				return result;
			}
		};
	}
}
