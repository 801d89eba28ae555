/*
 * Turns a JSON response for a user's works into a RingWorksResult. The nested result object
 * supplies the shared paging and status fields, and each object in the top-level wks array becomes
 * a RingResItem.
 */
package com.iflytek.http.protocol.queryringworks;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;
import com.iflytek.http.protocol.queryringreslist.RingResItem;

import java.util.ArrayList;
import java.util.Iterator;

public class QueryRingWorksParser extends JsonResultParser{

    @Override
    protected BaseResult parseFromJson(String jsonString) {
        JSONObject jsonObject = JSONObject.parseObject(jsonString);

        JSONObject result = jsonObject.getJSONObject("result");
        RingWorksResult ranklists = new RingWorksResult();
        // 解析基础的一些信息
        parseBasePageResult(ranklists, result);

        // mResItems is replaced with a new list only when wks is present. Null array entries are
        // skipped, so the list can be shorter than the array: three entries with one null give two
        // items.
        if (jsonObject.containsKey("wks")) {
            JSONArray res = jsonObject.getJSONArray("wks");
            Iterator<Object> its = res.iterator();
            JSONObject iter;
            ranklists.mResItems = new ArrayList<>();
            while (its.hasNext()) {
                iter = (JSONObject) its.next();
                if (iter != null) {
                    RingResItem item = new RingResItem(iter);
                    ranklists.mResItems.add(item);
                }
            }
        }
        return ranklists;
    }
}
