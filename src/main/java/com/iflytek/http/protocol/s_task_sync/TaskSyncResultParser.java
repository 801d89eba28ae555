/*
 * Turns the sync reply JSON into an S_task_syncResult. The nested "result" object fills the shared
 * status fields through parseBaseResult. The work number, share url, coin and the two eff fields
 * are then copied as strings from the top level.
 */
package com.iflytek.http.protocol.s_task_sync;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;

/**
 * 操作同步数据接口 回包
 *
 */
public class TaskSyncResultParser extends JsonResultParser {
    @Override
    protected BaseResult parseFromJson(String str) {
        JSONObject jobj = JSONObject.parseObject(str);
        JSONObject jobjRe = jobj.getJSONObject("result");
        S_task_syncResult result = new S_task_syncResult();
        parseBaseResult(result, jobjRe);
        // 作品号
        if (jobj.containsKey("wkno")) {
            result.mWkno = jobj.getString("wkno");
        }
        //分享链接
        if (jobj.containsKey("shrurl")) {
            result.mShareUrl = jobj.getString("shrurl");
        }
        //声音币
        if (jobj.containsKey("coin")) {
            result.mCoin = jobj.getString("coin");
        }

        if (jobj.containsKey("efftips")) {
            result.mEffTips = jobj.getString("efftips");
        }

        if (jobj.containsKey("efftime")) {
            result.mEffTime = jobj.getString("efftime");
        }

        return result;
    }
}
