/*
 * Singleton that keeps the http.proxyHost and http.proxyPort system properties in step with the
 * proxy that APNMgr reports. onNetworkChanged re-applies only when the APN network type differs
 * from the last one seen. clearProxy removes both properties and resets the remembered type to
 * NET.
 */
package com.iflytek.utility;

import android.content.Context;

import java.util.Properties;

public class ProxyManager {

	public static ProxyManager instance = null;
	private APNMgr.NetworkType networkType;
	private String currentProxy = null;
	private Context context = null;
	
	private ProxyManager(Context ctx) {
		context = ctx;
	}
	
	/**
	 * The Context from the first call is kept for the life of the singleton, and later contexts
	 * are ignored.
	 */
	public static ProxyManager getInstance(Context ctx){
		init(ctx);
		return instance;
	}
	
	public static void init(Context ctx){
		if(instance == null){
			instance = new ProxyManager(ctx);
		}
	}
	
	public static ProxyManager peekInstance(){
		return instance;
	}
	
	public void onNetworkChanged() {
		APNMgr.NetworkType t = APNMgr.getInstance(context).getNetworkType();
		// Because clearProxy resets networkType to NET, a later switch to any other type applies
		// the proxy again.
		if(networkType != t){
			networkType = t;
			applyProxy();
		}
	}

	private void applyProxy() {
		if (context != null) {
			AppLog.logDebug("debug", "setProxy");
			APNMgr.ProxyConfig config = null;
			config = APNMgr.getInstance(context).getProxyConfig();
			if (config != null) {		
				// A proxy is set only with a non-null host and a positive port, and every other
				// case clears the properties.
				if (null != config.getProxyHost()
						&& config.getProxyPort() > 0) {
					Properties properties = System.getProperties();
					properties.put("proxySet", "true");
					properties.setProperty("http.proxyHost", config.getProxyHost());
					properties.setProperty("http.proxyPort", String.valueOf(config
							.getProxyPort()));

					AppLog.logInfo("debug", "proxy:" + config.getProxyHost());
					AppLog.logInfo("debug","port:" + config.getProxyPort());
				} else {
					clearProxy();
				}
			} else {
				clearProxy();
			}
		} else {
			clearProxy();
			currentProxy = null;
		}
	}

	public void clearProxy() {
		networkType = APNMgr.NetworkType.NET;
		Properties properties = System.getProperties();
		properties.remove("http.proxyHost");
		properties.remove("http.proxyPort");
		//清除代理后，上次保存的代理不再有效
		currentProxy = null;
	}
	
	
}
