/*
 * Parses a JSON reply into a QueryColumnResResult. The "result" object, when present, supplies the
 * paging fields, and each object in the "wks" array becomes a RingResItem. Unlike the column list,
 * no time-window check runs on these items.
 */
package com.iflytek.http.protocol.querycolumnres;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;
import com.iflytek.http.protocol.queryringreslist.RingResItem;

import java.util.ArrayList;
import java.util.Iterator;

public class QueryColumnResParser extends JsonResultParser {

	@Override
	protected BaseResult parseFromJson(String json) {
		JSONObject jsoonroot = JSONObject.parseObject(json);
		JSONObject jsonresult = jsoonroot.getJSONObject("result");
		QueryColumnResResult result = new QueryColumnResResult();
		if (jsonresult != null) {
			parseBasePageResult(result, jsonresult);
		}

		// 解析wks
		if (jsoonroot.containsKey("wks")) {
			JSONArray jsonnodes = jsoonroot.getJSONArray("wks");
			if (jsonnodes != null) {
				Iterator<Object> itoranges = jsonnodes.iterator();
				// wks stays null when the reply has no "wks" array. size() and addList both handle
				// that null.
				result.wks = new ArrayList<RingResItem>();
				while (itoranges.hasNext()) {
					JSONObject obj = (JSONObject) itoranges.next();
					if (obj != null) {
						RingResItem data = new RingResItem(obj);
						result.wks.add(data);
					}
				}
			}
		}
		return result;
	}
}
