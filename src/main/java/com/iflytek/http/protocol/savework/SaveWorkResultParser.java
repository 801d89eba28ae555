/*
 * Reads the save-work reply JSON into a SaveWorkResult. Status, return description and return code
 * come from the nested "result" object through the setters. The coin count, work number and share
 * url come from the top level, each only when its key is present.
 */
package com.iflytek.http.protocol.savework;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;
import com.iflytek.utility.SafeParser;

public class SaveWorkResultParser extends JsonResultParser {
    @Override
    protected BaseResult parseFromJson(String str) {
        JSONObject jobj = JSONObject.parseObject(str);
        JSONObject jobjRe = jobj.getJSONObject("result");
        SaveWorkResult result = new SaveWorkResult();
        // The reply must carry a "result" object; otherwise jobjRe is null and this first lookup
        // throws NullPointerException.
        if (jobjRe.containsKey("status")) {
            result.setStatus(jobjRe.getString("status"));
        }
        if (jobjRe.containsKey("returndesc")) {
            result.setReturnDesc(jobjRe.getString("returndesc"));
        }
        if (jobjRe.containsKey("returncode")) {
            result.setReturnCode(jobjRe.getString("returncode"));
        }
        if (jobj.containsKey("coin")) {
            // The coin string is turned into an int through SafeParser rather than
            // Integer.parseInt.
            result.mAddMoney = SafeParser.parseInt(jobj.getString("coin"));
        }
        if (jobj.containsKey("wkno")) {
            result.mWorkNo = jobj.getString("wkno");
        }
        if (jobj.containsKey("shrurl")) {
            result.mShareUrl = jobj.getString("shrurl");
        }
        return result;
    }
}
