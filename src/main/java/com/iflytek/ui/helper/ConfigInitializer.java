/*
 * Rebuilds global configuration when the session no longer holds a usable one, meaning no
 * ConfigInfo or a blank base URL; otherwise it does nothing. The reload order is the APN flags,
 * the session manager on the application context, the locally stored ConfigInfo, and last a proxy
 * refresh.
 */
package com.iflytek.ui.helper;

import android.content.Context;

import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.ui.SessionManager;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.ProxyManager;
import com.iflytek.common.utils.StringUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ConfigInitializer {
	public static void initConfig(Context context) {
		ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
		// 判断配置信息是否还被全局持有
		if (configInfo == null || configInfo.getBaseUrl() == null || !StringUtils.isNotBlank(configInfo.getBaseUrl())) {
			AppLog.logError("HelperLog", "重新初始化config等全局变量");
			ApnConfigParser.getInstance().loadApnConfig(context);
			SessionManager.getInstance().init(context.getApplicationContext(), true);
			
			try {
				ConfigInfo loadConfig = ConfigInfo.load(context);
				SessionManager.getInstance().setConfigInfo(loadConfig, false);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				AppLog.logError("RingDiy", "加载本地配置失败");
			} catch (IOException e) {
				e.printStackTrace();
				AppLog.logError("RingDiy", "加载本地配置失败");
			}
			
			// Runs even when loading the local config failed, since both load errors are only
			// logged.
			ProxyManager.getInstance(context).onNetworkChanged();
		}
	}
}
