/*
 * Turns a ranking-resource JSON reply into a RankTopResResult. Paging fields come from the
 * "result" object, and each entry of the top-level "wks" array becomes a RingResItem.
 */
package com.iflytek.http.protocol.rank;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;
import com.iflytek.http.protocol.queryringreslist.RingResItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 排行榜资源列表解析类
 */
public class RankTopResResultParser extends JsonResultParser {

	@Override
	protected BaseResult parseFromJson(String json) {
		JSONObject jReturn = JSONObject.parseObject(json);
		JSONObject jresult = jReturn.getJSONObject("result");

		RankTopResResult topResult = new RankTopResResult();

		parseBasePageResult(topResult, jresult);

		// 解析资源列表

		if (jReturn.containsKey("wks")) {
			JSONArray jwks = jReturn.getJSONArray("wks");
			Iterator<Object> iterator = jwks.iterator();

			// The list is replaced only when "wks" exists; without it, mResItems is not assigned
			// here. Null array entries are skipped.
			topResult.mResItems = new ArrayList<RingResItem>();
			while (iterator.hasNext()) {
				JSONObject jResItem = (JSONObject) iterator.next();

				if (jResItem != null) {
					RingResItem ringItem = new RingResItem(jResItem);
					topResult.mResItems.add(ringItem);
				}
			}
		}

		return topResult;
	}

}
