/*
 * Turns the raw q_cols response text into a QueryColResResult. The paging fields come from the
 * "result" object. "col" becomes the root Colres, and init() then sorts its children by type.
 * "pwks" becomes extra works and "bans" becomes a list of banner columns. Each section is
 * optional; a missing key leaves the matching field null.
 */
package com.iflytek.control.gnactivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.utility.AppLog;

import java.util.ArrayList;
import java.util.Iterator;

public class QueryColResParser extends JsonResultParser{

	@Override
	protected BaseResult parseFromJson(String result) {
		// Logs the whole raw response at error level under that tag.
		AppLog.logError("cyli8", ""+ result);
		QueryColResResult commonResult = new QueryColResResult();
		JSONObject resultObject = JSONObject.parseObject(result);
        JSONObject jsonObject=resultObject.getJSONObject("result");
        if(jsonObject!=null){
        	// The paging fields are filled only when a "result" object is present.
        	parseBasePageResult(commonResult,jsonObject);
        }
      //parse column
		if(resultObject.containsKey("col")) {
			// Reading "col" as text and re-parsing it accepts either an embedded object or a
			// JSON-encoded string.
			String value = resultObject.getString("col");
			commonResult.mColres= new Colres(JSONObject.parseObject(value));

			if (commonResult.mColres != null) {
				// init() dereferences mColres, so it must run only after mColres is assigned.
				commonResult.init();
			}
		}
      //parse works.
		if(resultObject.containsKey("pwks")) {
			JSONArray array = resultObject.getJSONArray("pwks");
			if(array!=null){
				Iterator<Object> it = array.iterator();
				// A present but empty array still yields an empty, non-null list. null elements
				// are skipped.
				commonResult.mRecresItemList = new ArrayList<RingResItem>();
				while (it.hasNext()) {
					JSONObject item = (JSONObject) it.next();
					if(item!=null){
						RingResItem ringItem=new RingResItem(item);
						commonResult.mRecresItemList.add(ringItem);
					}
				}
			}
		}

		if(resultObject.containsKey("bans")) {
			// Parse banners.
			JSONArray array = resultObject.getJSONArray("bans");
			if(array!=null){
				Iterator<Object> it = array.iterator();
				// Banner entries pass through the same Colres constructor, so a HOME_BANNER entry
				// keeps only its WEB children.
				commonResult.mRecBanners = new ArrayList<Colres>();
				while (it.hasNext()) {
					JSONObject item = (JSONObject) it.next();
					if(item!=null){
						Colres colItem=new Colres(item);
						commonResult.mRecBanners.add(colItem);
					}
				}
			}
		}

		return commonResult;
	}

}
