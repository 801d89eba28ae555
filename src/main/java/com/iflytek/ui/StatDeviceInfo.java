/*
 * Collects device identifiers once in init and, for each batch of stat records, serializes them
 * into the JSON request body built for the statistics module. buildBody writes a "cm" object of
 * device, app, account and network fields next to a "log" array of the records. init must run
 * before buildBody, or the device fields and appContext are still null.
 */
package com.iflytek.ui;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.bli.AppInfo;
import com.iflytek.utility.MacAddressUtil;
import com.iflytek.utility.NetworkUtils;
import com.evnelia.util.PermissionUtils;
import activity.iflytek.com.commonlib.util.AppVersionUtils;
import com.iflytek.kystatistic.StatConfig;
import com.iflytek.kystatistic.domain.BaseStat;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.UserManager;

import java.util.ArrayList;

public class StatDeviceInfo implements StatConfig.BodyBuilder{

	private String macAddress;
	private String imsi;
	private String imei;
	private String userAgent;
	private String androidId;
	
	private Context appContext;
	
	private String appVersion;
	
	public void init(Context context)
	{
		TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// IMSI and IMEI are read only when phone-state permission is granted; otherwise they stay
		// null.
		if (PermissionUtils.hasPhoneStatePermission(context))
		{
			imsi = mgr.getSubscriberId();
			imei = mgr.getDeviceId();
		}
		userAgent = Build.MANUFACTURER + '|' + Build.MODEL + '|'  + Build.PRODUCT  + "|Android" + Build.VERSION.RELEASE;
		appVersion = AppVersionUtils.getPackageVersionName(context, context.getPackageName());
		macAddress = MacAddressUtil.getMacAddress(context);
		appContext = context.getApplicationContext();
		androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
	}
	@Override
	public String buildBody(ArrayList<BaseStat> mStats) {
		String body = null;
		try
		{
			JSONArray logArray = new JSONArray();
			if (mStats != null && !mStats.isEmpty()) {
				logArray.addAll(mStats);
			}
			JSONObject oCm = new JSONObject();
			// Account fields are added only when UserManager returns a user; the device fields are
			// written either way.
			MatrixUser user = UserManager.getInstance(PhoneShowAPIImpl.getApplicationContext()).getUserInfo();
			if (user != null) {
				oCm.put("acc", user.phone);//account
				oCm.put("acctp", "1");
				oCm.put("aid", user.userid);
			}
			oCm.put("di", androidId);
			oCm.put("imsi", imsi);
			oCm.put("imei", imei);//imei
			oCm.put("ops", "2");
			oCm.put("apv", appVersion);
			oCm.put("mac", macAddress);//mac
			oCm.put("ua", userAgent);
			oCm.put("appcode", AppInfo.getInstance().getAppCode());
			oCm.put("osid", "Android");
			boolean isWifi = NetworkUtils.isWifi(appContext);
			// The net code is "2" for Wi-Fi and "3" for any other state.
			if (isWifi) {
				oCm.put("net", "2");
			} else {
				oCm.put("net", "3");
			}
			JSONObject oTotal = new JSONObject();
			oTotal.put("cm", oCm);
			oTotal.put("log", logArray);
			body = oTotal.toString();
		}
		catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return body;
	}

}
