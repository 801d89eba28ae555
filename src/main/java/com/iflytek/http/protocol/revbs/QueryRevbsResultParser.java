/*
 * Turns a revbs-list JSON reply into a QueryRevbsResult. Paging fields are read from the "result"
 * object, and each non-null entry of the top-level "revbs" array becomes one RevbItem.
 */
package com.iflytek.http.protocol.revbs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 查询试听配音列表的返回结果解析类
 */
public class QueryRevbsResultParser extends JsonResultParser {

    @Override
    protected BaseResult parseFromJson(String json) {
        JSONObject jReturn = JSONObject.parseObject(json);
        JSONObject jresult = jReturn.getJSONObject("result");
        QueryRevbsResult result = new QueryRevbsResult();
        parseBasePageResult(result, jresult);
        // containsKey alone would let an explicit null array through, so the result of
        // getJSONArray is also checked before iterating.
        if (jReturn.containsKey("revbs") && jReturn.getJSONArray("revbs") != null) {
            JSONArray ja = jReturn.getJSONArray("revbs");
            Iterator<Object> it = ja.iterator();
            // mList is set only when "revbs" is present and non-null; otherwise it stays as QueryRevbsResult's
            // constructor set it.
            result.mList = new ArrayList<RevbItem>();
            while (it.hasNext()) {
                // Each element is cast to JSONObject, so array elements are expected to be
                // objects; null elements are dropped.
                JSONObject item = (JSONObject) it.next();
                if (item != null) {
                    RevbItem revbItem = new RevbItem(item);
                    result.mList.add(revbItem);
                }
            }
        }
        return result;
    }

}
