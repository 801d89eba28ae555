/*
 * Turns ad analytics broadcasts into stat reports and analytics events. onReceive acts only on one
 * action and reads the location, object, platform type and event name from the intent extras. It
 * then maps the event name to a stat code and an analytics event name. One AdsExt carries the
 * platform, plus a result flag for success or failure.
 */
package com.iflytek.gg.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.stat.NewStat;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.utility.AnalyticsUtil;
import com.iflytek.utility.AppLog;

import java.util.HashMap;

public class AdsAnalyseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logDebug("AdsAnalyseReceiver", "action:" + intent.getAction());
        // Any other action is only logged.
        if ("kyls.action_analyse_data".equals(intent.getAction())) {
            String reportId = intent.getStringExtra("ext_analyse_loc");
            String locType = NewStat.LOCTYPE_ADS;
            String adObjId = intent.getStringExtra("ext_analyse_obj");
            String objType = NewStat.OBJTYPE_ADS;
            AdsExt adsExt = new AdsExt();
            adsExt.platform = intent.getStringExtra("ext_analyse_type");
            String digAction = intent.getStringExtra("ext_analyse_evt");
            // The same two-entry map goes with every event, with null values if those extras are
            // absent.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ad_platform", intent.getStringExtra("ext_analyse_type"));
            map.put("ad_obj", intent.getStringExtra("ext_analyse_obj"));
            // The codes are passed as given: request "76", success and failure "77", exposure
            // "33", click "501", close "32". An unknown or missing event name reports nothing.
            if ("evt_analyse_request".equals(digAction)) {
                StatEventReporter.getInstance().reportNewStatWithExt(reportId, "", "广告", locType,
                        adObjId, objType, "76", 0, adsExt);
                AnalyticsUtil.onEvent(context, "ad_load", map);
            } else if ("evt_analyse_success".equals(digAction)) {
                // Success and failure share code "77", so only ret set here tells them apart; for
                // other events ret stays null.
                adsExt.ret = "1";
                StatEventReporter.getInstance().reportNewStatWithExt(reportId, "", "广告", locType,
                        adObjId, objType, "77", 0, adsExt);
                AnalyticsUtil.onEvent(context, "ad_success", map);
            } else if ("evt_analyse_fail".equals(digAction)) {
                adsExt.ret = "0";
                StatEventReporter.getInstance().reportNewStatWithExt(reportId, "", "广告", locType,
                        adObjId, objType, "77", 0, adsExt);
                AnalyticsUtil.onEvent(context, "ad_fail", map);
            } else if ("evt_analyse_exposure".equals(digAction)) {
                StatEventReporter.getInstance().reportNewStatWithExt(reportId, "", "广告", locType,
                        adObjId, objType, "33", 0, adsExt);
                AnalyticsUtil.onEvent(context, "ad_exposure", map);
            } else if ("evt_analyse_click".equals(digAction)) {
                StatEventReporter.getInstance().reportNewStatWithExt(reportId, "", "广告", locType,
                        adObjId, objType, "501", 0, adsExt);
                AnalyticsUtil.onEvent(context, "ad_click", map);
            } else if ("evt_analyse_close".equals(digAction)) {
                StatEventReporter.getInstance().reportNewStatWithExt(reportId, "", "广告", locType,
                        adObjId, objType, "32", 0, adsExt);
                AnalyticsUtil.onEvent(context, "ad_close", map);
            }
        }

    }

}
