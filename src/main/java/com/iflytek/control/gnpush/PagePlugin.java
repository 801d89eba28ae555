/*
 * Handles two Cordova actions from the web page. cdv_gotoPage parses a page name from the
 * arguments and replies "1" through success or "0" through error, depending on goToPage's result.
 * cdv_destroyPage finishes the hosting activity. Unknown actions go to callBackError and make
 * execute return false. getFunctions joins both action names with a comma so either one routes
 * here.
 */
package com.iflytek.control.gnpush;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.phoneshow.cordova.plugin.BasePlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class PagePlugin extends BasePlugin {
    
    private static final String ACTION_GOTOPAGE = "cdv_gotoPage";
    private static final String ACTION_DESTROYPAGE = "cdv_destroyPage";
    
    private static final String GOTOPAGE_RINGDETAIL = "RingDetailPage";
    private static final String GOTOPAGE_IMGALBUMDETAIL = "ImageAlbumDetailPage";
    private static final String GOTOPAGE_VIDEOALBUMDETAIL = "VideoAlbumDetailPage";
    
    @Override
    public String getFunctions() {
        return new StringBuilder(ACTION_GOTOPAGE).append(',').append(ACTION_DESTROYPAGE).toString();
    }
    
    @Override
    public String getVersion() {
        return "1.0.1";
    }
    
    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        boolean result = true;
        if(ACTION_GOTOPAGE.equals(action)) {
            if(goToPage(args)) {
                callbackContext.success("1");
            } else {
                callbackContext.error("0");
                result = false;
            }
        } else if(ACTION_DESTROYPAGE.equals(action)) {
            // No callback is sent for destroyPage; finishing the activity closes the page that
            // issued the call.
            cordova.getActivity().finish();
        } else {
            callBackError(callbackContext, action);
            result = false;
        }
        return result;
    }
    
    /**
     * Expects args as a JSON array whose first element is an object with an activityName field,
     * e.g. [{"activityName":"ringdetailpage"}], which matches GOTOPAGE_RINGDETAIL because names
     * are compared ignoring case. Blank args skip parsing.
     */
    private boolean goToPage(String args) {
        if (StringUtils.isNotBlank(args)) {
            JSONArray jsonArray = JSONArray.parseArray(args);
            Object object = jsonArray.get(0);
            if (object != null) {
                String pagename = ((JSONObject)object).getString("activityName");
                if (GOTOPAGE_RINGDETAIL.equalsIgnoreCase(pagename)) {

                } else if (GOTOPAGE_IMGALBUMDETAIL.equalsIgnoreCase(pagename)) {
                    
                }else if (GOTOPAGE_VIDEOALBUMDETAIL.equalsIgnoreCase(pagename)) {
                    
                }
            }
        }
        return false;
    }
}
