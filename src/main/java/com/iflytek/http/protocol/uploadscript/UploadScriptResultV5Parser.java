/*
 * Parses the JSON reply of a v5 upload into an UploadScriptResultV5. Status, description and code
 * come from the nested "result" object, while addmoney and url are read from the root object.
 */
package com.iflytek.http.protocol.uploadscript;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;
import com.iflytek.utility.SafeParser;

public class UploadScriptResultV5Parser extends JsonResultParser {



    @Override
    protected BaseResult parseFromJson(String field) {
        JSONObject rootJobj = JSONObject.parseObject(field);
        JSONObject resultJobj = rootJobj.getJSONObject("result");
        UploadScriptResultV5 result = new UploadScriptResultV5();
        // Each field is set only when its key is present, so absent keys leave the result's
        // defaults in place.
        if (resultJobj.containsKey("status")) {
            result.setStatus(resultJobj.getString("status"));
        }
        if (resultJobj.containsKey("returndesc")) {
            result.setReturnDesc(resultJobj.getString("returndesc"));
        }
        if (resultJobj.containsKey("returncode")) {
            result.setReturnCode(resultJobj.getString("returncode"));
        }
        if(rootJobj.containsKey("addmoney")){
            // addmoney is read as a string and converted with SafeParser.parseInt.
            result.mAddMoney = SafeParser.parseInt(rootJobj.getString("addmoney"));
        }

        if(rootJobj.containsKey("url")){
            result.mServerAudioUrl = rootJobj.getString("url");
        }

        return result;
    }
}
