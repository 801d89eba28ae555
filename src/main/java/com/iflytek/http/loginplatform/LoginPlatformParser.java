/*
 * Turns a login-platform JSON reply into a LoginPlatformResult, copying retcode, retdesc and token
 * when present and passing the object and parsed JSON to fillResult in between.
 */
package com.iflytek.http.loginplatform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser2;

public class LoginPlatformParser extends JsonResultParser2 {

	@Override
	protected BaseResult parseResult(String jsonText) {
		LoginPlatformResult result = new LoginPlatformResult();
		JSONObject jsonObj = JSON.parseObject(jsonText);
		//结果代号
		if(jsonObj.containsKey("retcode")){
			result.returnCode = jsonObj.getString("retcode");
		}
		//结果描述
		if(jsonObj.containsKey("retdesc")){
			result.returnDesc = jsonObj.getString("retdesc");
		}
		// the status follows retcode, as for every answer of this parser family
		fillResult(result, jsonObj);
		//平台回传口令
		if(jsonObj.containsKey("token")){
			result.mPlatformToken = jsonObj.getString("token");
		}
        // Keys missing from the reply leave the matching fields at their defaults.
        return result;
	}

}
