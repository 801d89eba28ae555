/*
 * Parses the JSON reply to an associate-word request. Status fields come from the nested result
 * object, while the echoed word and the keys array sit at the top level. Each key becomes a
 * SearchKey added to mTipWordsList, and its display name is added to mKeyWordList at the same
 * position.
 */
package com.iflytek.http.protocol.querysearchmatchword;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;

public class SearchMatchWordParser extends JsonResultParser{

    @Override
    protected BaseResult parseFromJson(String jsonString) {

        JSONObject result = JSONObject.parseObject(jsonString);

        JSONObject jsonObj = result.getJSONObject("result");
        QuerySearchMatchWordResult res = new QuerySearchMatchWordResult();
        if (jsonObj.containsKey("status")) {
            res.setStatus(jsonObj.getString("status"));
        }
        if (jsonObj.containsKey("returndesc")) {
            res.setReturnDesc(jsonObj.getString("returndesc"));
        }
        if (jsonObj.containsKey("returncode")) {
            res.setReturnCode(jsonObj.getString("returncode"));
        }
        // The word is read before the keys whatever their order in the JSON, so every SearchKey
        // can compare its singer and song against it.
        if (result.containsKey("word")) {
            res.mKeyWord = result.getString("word");
        }
        if (result.containsKey("keys")) {
            JSONArray jsons = result.getJSONArray("keys");
            if (null != jsons) {
                for (JSONObject json : (Iterable<JSONObject>) (Iterable) jsons) {
                    if (null != json) {
                        SearchKey key = new SearchKey(res.mKeyWord, json);
                        res.mTipWordsList.add(key);
                        res.mKeyWordList.add(key.mFmtedName);
                    }
                }
            }
        }
        return res;
    }

}
