/*
 * Parses the share reply into a SaveWorkShareResult. The "result" object fills the base status
 * through parseBaseResult. The top-level "shrno" and "shrurl" strings are copied only when present
 * and otherwise left at their defaults.
 */
package com.iflytek.http.protocol.s_work_sh;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;

public class VoiceShareResultParser extends JsonResultParser {
    @Override
    protected BaseResult parseFromJson(String str) {
        JSONObject jobj = JSONObject.parseObject(str);
        JSONObject jobjRe = jobj.getJSONObject("result");
        SaveWorkShareResult result = new SaveWorkShareResult();
        parseBaseResult(result, jobjRe);
        if (jobj.containsKey("shrno")) {
            result.shrno = jobj.getString("shrno");
        }
        if (jobj.containsKey("shrurl")) {
            result.shrurl = jobj.getString("shrurl");
        }
        return result;
    }
}
