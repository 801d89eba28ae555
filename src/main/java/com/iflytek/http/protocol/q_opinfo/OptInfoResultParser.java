/*
 * Maps the JSON reply twice: first into OptInfoResult by field names, then as a JSONObject. When
 * that object has a nested result object, it supplies the base status fields through
 * parseBaseResult, and trim then strips surrounding whitespace.
 */
package com.iflytek.http.protocol.q_opinfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;

public class OptInfoResultParser extends JsonResultParser {
    @Override
    public BaseResult parseFromJson(String json){
        OptInfoResult result = JSON.parseObject(json, OptInfoResult.class);
        result.mRetTxt = json;
        JSONObject jsObject = JSON.parseObject(json);
        if (jsObject.containsKey("result")) {
            jsObject = jsObject.getJSONObject("result");
            parseBaseResult(result, jsObject);
        }
        result.trim();
        return result;
    }
}
