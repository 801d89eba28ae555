/*
 * Holds process-wide session state in a lazily created singleton. init must run first: it stores
 * the context, takes the channel id from the app version name, takes the app key from AppConfig
 * and the protocol version from string resources, and registers itself with AppInfo as both
 * request and account parameter provider. setConfigInfo later stores the server config and creates
 * the UrlBuilder once, passing itself as the base URL provider. The account getters (uid, sid,
 * user id, caller) read that config and return null until it is set, while getConfigInfo
 * substitutes an empty one.
 */
package com.iflytek.ui;

import android.content.Context;

import activity.iflytek.com.commonlib.util.AppVersionUtils;

import com.iflytek.AppConfig;
import com.iflytek.bli.AppInfo;
import com.iflytek.bli.ImeiUtils;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.UrlBuilder;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.DeviceUtils;
import com.iflytek.voiceshow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置信息管理器, 管理全局配置信息
 */
public class SessionManager implements AppInfo.RequestParams, AppInfo.AccountParams, UrlBuilder.BaseUrlProvider {

	private static SessionManager instance;
	private boolean ready = false;
	private ConfigInfo configInfo;
	private boolean debugMode = false;
	private boolean loaded = false;
	private int retryCount = 0;

	private String channelId;
	private String appKey;
	private String appSecret;
	private String protocolVersion;

	private Context context;

	private SessionManager() {
	}

	/**
	 * Created on the first call and then kept in the static field for the life of the process.
	 */
	public static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	/**
	 * 初始化渠道及应用信息
	 */
	public void init(Context context, boolean isDebug) {
		this.context = context;
		initChannel(context);
		initAppInfo(context);
		AppInfo.getInstance().init(context, this, this, isDebug);
	}

	public void setConfigInfo(ConfigInfo configInfo, boolean isDebug) {
		this.configInfo = configInfo;
		initApi(configInfo.getBaseUrl(), configInfo.getPublicUrl());
		// Readiness takes the isDebug flag, so a non-debug config leaves ready false until
		// setReady(true) is called.
		this.ready = isDebug;
	}

	public void setReady(boolean isReady) {
		this.ready = isReady;
	}

	public boolean isReady() {
		return ready;
	}

	public ConfigInfo getConfigInfo() {
		// The empty fallback is stored, not just returned, so later calls get the same object and
		// never null, and the null-checking getters below treat the config as set from then on.
		if (configInfo == null) {
			AppLog.logError("jdoe", "ConfigInfo出问题了");
			configInfo = new ConfigInfo();
		}
		return configInfo;
	}

	private UrlBuilder apiClient;

	public UrlBuilder getApiClient() {
		return apiClient;
	}

	/**
	 * 初始化API接口
	 */
	private void initApi(String baseUrl, String pubUrl) {
		// The URL arguments are not used; the client is built once with this object as its
		// BaseUrlProvider, so a later setConfigInfo reuses the same client.
		if (apiClient == null) {
			apiClient = new UrlBuilder(this);
		}
	}

	@Override
	public String getBaseUrl() {
		return configInfo != null ? configInfo.getBaseUrl() : null;
	}

	private List<Object> pendingStats = new ArrayList<Object>();

	@Override
	public String getCaller() {// caller
		// The caller is reported only while the config says the user is logged in.
		return configInfo != null && configInfo.isLogin() ? configInfo.getCaller() : null;
	}

	@Override
	public String getChannelId() {
		return channelId;
	}

	@Override
	public String getUid() {
		return configInfo != null ? configInfo.getUid() : null;
	}

	@Override
	public String getSid() {
		String sid = null;
		if (configInfo != null) {
			sid = configInfo.getSid();
			AppLog.logError("asmith", "当前sid:" + (sid != null ? "***" : null));
		}

		return sid;
	}

	@Override
	public String getAppKey() {
		return appKey;
	}

	@Override
	public String getUserId() {
		return configInfo != null ? configInfo.getUserId() : null;
	}

	@Override
	public String getProtocolVersion() {
		return protocolVersion;
	}

	private void initChannel(Context context) {
		// channelId holds the app version name, while AppConfig.channelId goes into appKey
		// instead.
		channelId = AppVersionUtils.getAppVersionName(context);
	}

	private void initAppInfo(Context context) {
		appKey = AppConfig.channelId;
		appSecret = AppConfig.productId;
		protocolVersion = context.getString(R.string.protocol_version);
	}

	@Override
	public String getImei() {
		return ImeiUtils.getImei(context);
	}

	@Override
	public String getDeviceInfo() {
		return DeviceUtils.getDeviceInfo(context);
	}
}
