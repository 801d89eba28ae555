package com.iflytek.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.ProxyInfo;
import android.os.Build;

import com.iflytek.ui.helper.ApnConfigParser;

/**
 * The current access point as ProxyManager sees it: NET (no proxy), WAP (an access point that
 * res/xml/apn marks for its proxy, read through ApnConfigParser), WIFI or NONE, and the HTTP proxy
 * that the system reports for the active mobile network.
 */
public class APNMgr {

	public enum NetworkType {
		NET, WAP, WIFI, NONE
	}

	/** Proxy host and port of an access point. */
	public static class ProxyConfig {
		private final String proxyHost;
		private final int proxyPort;

		public ProxyConfig(String proxyHost, int proxyPort) {
			this.proxyHost = proxyHost;
			this.proxyPort = proxyPort;
		}

		public String getProxyHost() {
			return proxyHost;
		}

		public int getProxyPort() {
			return proxyPort;
		}
	}

	private static APNMgr instance;

	private final Context context;

	private APNMgr(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized APNMgr getInstance(Context context) {
		if (instance == null)
			instance = new APNMgr(context);
		return instance;
	}

	public NetworkType getNetworkType() {
		String apn = NetworkTypeUtils.getNetworkType(context);
		if (apn == null)
			return NetworkType.NONE;
		if (NetworkTypeUtils.isWifi(apn))
			return NetworkType.WIFI;
		return ApnConfigParser.getInstance().isApnEnabled(apn) ? NetworkType.WAP : NetworkType.NET;
	}

	/**
	 * The proxy of the active access point when it is a WAP one and the system reports a proxy for
	 * it; null otherwise.
	 */
	public ProxyConfig getProxyConfig() {
		if (getNetworkType() != NetworkType.WAP)
			return null;
		String host;
		int port;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null)
				return null;
			Network network = cm.getActiveNetwork();
			LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
			ProxyInfo proxy = properties == null ? null : properties.getHttpProxy();
			if (proxy == null)
				return null;
			host = proxy.getHost();
			port = proxy.getPort();
		} else {
			host = android.net.Proxy.getDefaultHost();
			port = android.net.Proxy.getDefaultPort();
		}
		if (host == null || host.length() == 0 || port <= 0)
			return null;
		return new ProxyConfig(host, port);
	}
}
