/*
 * Turns a configs response string into a QueryConfigsResult. The optional "result" object fills
 * the paging fields through parseBasePageResult. Each element of the "cfgs" array is passed to
 * result.parser in array order. The finished result is then stored on the application instance and
 * returned.
 */
package com.iflytek.http.protocol.queryconfigs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;
import com.iflytek.ui.MyApplication;

public class QueryConfigsParser extends JsonResultParser {

    @Override
    protected BaseResult parseFromJson(String strResult) {

        JSONObject resObject = JSONObject.parseObject(strResult);

        JSONObject resultObj = resObject.getJSONObject("result");

        QueryConfigsResult result = new QueryConfigsResult();

        if (resultObj != null) {

            parseBasePageResult(result, resultObj);
        }

        // If "cfgs" is missing or null, no entries are parsed and the result keeps its field
        // initializer values.
        if (resObject.containsKey("cfgs")) {

            JSONArray cfgsArray = resObject.getJSONArray("cfgs");
            if (cfgsArray != null) {

                for (JSONObject obj : (Iterable<JSONObject>) (Iterable) cfgsArray) {

                    result.parser(obj);
                }
            }
        }
        // hand the parsed configs to the application
        MyApplication.getInstance().setConfigsResult(result);
        return result;
    }
}
