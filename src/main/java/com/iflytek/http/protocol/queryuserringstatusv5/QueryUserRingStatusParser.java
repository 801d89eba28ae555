/*
 * Turns a JSON reply into a QueryUserRingStatusResultV5 in one pass. The status, return code and
 * description come from the nested "result" object, the extra amount comes from the top-level
 * "addmoney" key, and the ring, DIY ring and charge details come from the optional "data" object.
 * Each field is copied only when its key is present, so absent keys leave the result's defaults
 * untouched.
 */
package com.iflytek.http.protocol.queryuserringstatusv5;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;
import com.iflytek.utility.SafeParser;

public class QueryUserRingStatusParser extends JsonResultParser {

    /**
     * {@inheritDoc}
     */
    @Override
    protected BaseResult parseFromJson(String jsonString) {
        JSONObject re = JSONObject.parseObject(jsonString);
        JSONObject result = re.getJSONObject("result");

        QueryUserRingStatusResultV5 resultObj = new QueryUserRingStatusResultV5();

        if (result.containsKey("status"))
            resultObj.setStatus(result.getString("status"));
        if (result.containsKey("returndesc"))
            resultObj.setReturnDesc(result.getString("returndesc"));
        if (result.containsKey("returncode"))
            resultObj.setReturnCode(result.getString("returncode"));
        
        //增加补充字段addmoney
        if (re.containsKey("addmoney")) {
			int iAddMoney = SafeParser.parseInt(re.getString("addmoney"));
			resultObj.mAddMoney = iAddMoney;
		}

        // A reply without "data" still yields a result that carries only the status fields.
        JSONObject autoRingStatusObj = re.getJSONObject("data");
        if (autoRingStatusObj != null) {
            if (autoRingStatusObj.containsKey("ringstatus"))
                resultObj.mCRingStatus = autoRingStatusObj.getString("ringstatus");
            if (autoRingStatusObj.containsKey("ringdetail"))
                resultObj.mCRingDetail = autoRingStatusObj.getString("ringdetail");
            if (autoRingStatusObj.containsKey("diyringstatus"))
                resultObj.mDiyRingStatus = autoRingStatusObj.getString("diyringstatus");
            if (autoRingStatusObj.containsKey("diyringdetail"))
                resultObj.mDiyRingDetail = autoRingStatusObj.getString("diyringdetail");

            if (autoRingStatusObj.containsKey("chargetype")) {
                String chargeType = autoRingStatusObj.getString("chargetype");
                // Only an all-digit charge type is kept: "12" is stored, while "A1" is dropped and
                // mChargeType keeps its prior value.
                if (TextUtils.isDigitsOnly(chargeType)) {
                    resultObj.mChargeType = chargeType;
                }
            }
            if (autoRingStatusObj.containsKey("chargeid"))
                resultObj.mChargeID = autoRingStatusObj.getString("chargeid");
            if (autoRingStatusObj.containsKey("chargecode"))
                resultObj.mChargeCode = autoRingStatusObj.getString("chargecode");
        }

        return resultObj;
    }
}
