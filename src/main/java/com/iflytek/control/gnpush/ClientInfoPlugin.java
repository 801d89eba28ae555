/*
 * Answers the single Cordova action cdv_getClientInfo by serializing device, network, session and
 * location values into one JSON string for the web page. execute dispatches on the action name. A
 * match replies with success and the JSON text. Any other action is reported through the base
 * class's callBackError and makes execute return false. getFunctions advertises the one action
 * name that routes calls here.
 */
package com.iflytek.control.gnpush;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.bli.AppInfo;
import com.iflytek.phoneshow.cordova.plugin.BasePlugin;
import com.iflytek.ui.MyApplication;
import com.iflytek.voiceshow.R;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class ClientInfoPlugin extends BasePlugin {

	private static final String ACTION_GETCLIENTINFO = "cdv_getClientInfo";
	
	@Override
	public String getFunctions() {
		return ACTION_GETCLIENTINFO;
	}

	@Override
	public String getVersion() {
		return "1.0.2";
	}

	@Override
	public boolean execute(String action, String args,
			CallbackContext callbackContext) throws JSONException {
		boolean result = true;
		if (ACTION_GETCLIENTINFO.equals(action)) {
			callbackContext.success(getClientInfo());
		} else {
			callBackError(callbackContext, action);
			result = false;
		}
		return result;
	}

	/**
	 * Builds a new fastjson object on every call, so each reply carries the values the AppInfo
	 * singleton holds at request time.
	 */
	private String getClientInfo() {
		JSONObject jo = new JSONObject();
		jo.put("appid", AppInfo.getInstance().getAppId());
		jo.put("uid", AppInfo.getInstance().getUid());
		jo.put("imsi", AppInfo.getInstance().getImsi());
		jo.put("imei", AppInfo.getInstance().getImei());
		jo.put("sid", AppInfo.getInstance().getSid());
		jo.put("apn", AppInfo.getInstance().getApn());
		jo.put("nettype", AppInfo.getInstance().getNetType());
		jo.put("protocolver",
				AppInfo.getInstance().getProtocolVersion());
		jo.put("osid", AppInfo.getInstance().getOsId());
		// ua后面增加ua后缀
		jo.put("ua", AppInfo.getInstance().getUserAgent()
				+ cordova.getActivity().getString(R.string.h5_useragent));
		jo.put("version", AppInfo.getInstance().getVersion());
		// The "mac" key carries the application's session key from MyApplication, not a value
		// taken from AppInfo.
		jo.put("mac", MyApplication.getInstance().getSessionKey());
		// appcode and the two coordinates are passed through exactly as AppInfo returns them.
		jo.put("appcode", AppInfo.getInstance().getAppCode());
		jo.put("longitude", AppInfo.getInstance().getLongitude());
		jo.put("latitude", AppInfo.getInstance().getLatitude());
		return jo.toString();
	}
	
}
