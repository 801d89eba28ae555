/*
 * Turns a ranking-list JSON reply into a RankTopResult. Paging fields come from "result", and each
 * non-null entry of the top-level "tops" array becomes one RankTop. The overall window is then
 * computed, and stale entries are checked without being deleted.
 */
package com.iflytek.http.protocol.rank;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 排行榜列表解析类
 */
public class RankTopResultParser extends JsonResultParser{

	@Override
	protected BaseResult parseFromJson(String json) {
		JSONObject jReturn = JSONObject.parseObject(json);
		JSONObject jresult=jReturn.getJSONObject("result");
		
		RankTopResult rankTopList=new RankTopResult();
		// 解析pid等信息
		parseBasePageResult(rankTopList, jresult);
		
		//解析排行榜信息列表
		if (jReturn.containsKey("tops")) {
			JSONArray jTops=jReturn.getJSONArray("tops");
			if (jTops!=null) {
				Iterator<Object> iterator=jTops.iterator();
				rankTopList.tops=new ArrayList<RankTop>();
				while(iterator.hasNext()){
					JSONObject jTop=(JSONObject) iterator.next();
					if (jTop!=null) {
						RankTop rankTop=new RankTop(jTop);
						rankTopList.tops.add(rankTop);
					}
				}
				
			}
			
		}
		//更新返回数据中排行榜的时间周期
		rankTopList.updateTime();
		//更新现有排行榜列表，并判断现有列表是否需要更新
		rankTopList.updateList(false);
		// A reply without "tops" leaves tops null, so the window resets to "0" and updateList does
		// nothing. Otherwise needShowCacheData() is true when now falls outside the window.
		return rankTopList;
	}

}
