/*
 * Turns the category list answer text into a QueryCategoryListResult. The "result" object fills
 * the status and paging fields through parseBasePageResult. Then each non-null entry of "cats"
 * becomes a Category, appended to result.cats in order.
 */
package com.iflytek.http.protocol.querycategorylist;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;

/**
 * Reads the category list answer: {"result": {status and paging}, "cats": [{"name", "cols":
 * [column...]}]}.
 */
public class QueryCategoryListParser extends JsonResultParser {

	@Override
	protected BaseResult parseFromJson(String json) {
		JSONObject root = JSONObject.parseObject(json);
		QueryCategoryListResult result = new QueryCategoryListResult();
		// Either part may be absent; the result then keeps its defaults, such as an empty cats
		// list.
		JSONObject status = root.getJSONObject("result");
		if (status != null) {
			parseBasePageResult(result, status);
		}
		JSONArray cats = root.getJSONArray("cats");
		if (cats != null) {
			for (int i = 0; i < cats.size(); i++) {
				JSONObject cat = cats.getJSONObject(i);
				if (cat != null) {
					result.cats.add(new Category(cat));
				}
			}
		}
		return result;
	}
}
