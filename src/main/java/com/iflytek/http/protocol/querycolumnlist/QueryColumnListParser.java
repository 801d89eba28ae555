/*
 * Parses a JSON reply into a QueryColumnListResult. The "result" object, when present, fills the
 * paging fields, and each object in the "cols" array becomes a Column. The time-window check then
 * runs in report-only mode, so columns outside their window are kept.
 */
package com.iflytek.http.protocol.querycolumnlist;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;

import java.util.ArrayList;
import java.util.Iterator;

public class QueryColumnListParser extends JsonResultParser {

	@Override
	protected BaseResult parseFromJson(String json) {
		JSONObject jsoonroot = JSONObject.parseObject(json);
		JSONObject jsonresult = jsoonroot.getJSONObject("result");
		QueryColumnListResult result = new QueryColumnListResult();
		if (jsonresult != null) {
			parseBasePageResult(result, jsonresult);
		}

		// 解析cols
		if (jsoonroot.containsKey("cols")) {
			JSONArray jsonnodes = jsoonroot.getJSONArray("cols");
			if (jsonnodes != null) {
				Iterator<Object> itoranges = jsonnodes.iterator();
				// A new list replaces the default one only when "cols" is present and non-null.
				// Otherwise the result keeps its empty list.
				result.cols = new ArrayList<Column>();
				while (itoranges.hasNext()) {
					// Each element is cast to JSONObject, and null elements are skipped.
					JSONObject obj = (JSONObject) itoranges.next();
					if (obj != null) {
						Column col = new Column(obj);
						result.cols.add(col);
					}
				}

				result.updateDataList(false);
			}
		}
		return result;
	}
}
