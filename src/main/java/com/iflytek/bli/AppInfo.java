package com.iflytek.bli;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.iflytek.AppConfig;

/**
 * The client environment sent with every request: application ids and version, device ids,
 * network and the signed-in account. SessionManager initialises it with itself as the source of
 * the request and account values. Every getter is safe before init (it then gives null, or an
 * empty network type) and when the device withholds telephony data.
 */
public class AppInfo {

	/**
	 * Application-level values of the request.
	 */
	public interface RequestParams {
		String getAppKey();

		String getChannelId();

		String getProtocolVersion();

		String getImei();

		String getDeviceInfo();
	}

	/**
	 * Values of the signed-in account; null while nobody is signed in.
	 */
	public interface AccountParams {
		String getCaller();

		String getUid();

		String getSid();

		String getUserId();
	}

	private static final String OS_ID = "Android";

	private static AppInfo instance;

	private Context context;
	private RequestParams requestParams;
	private AccountParams accountParams;
	private String versionName;
	private String imsi;
	private String cuid;

	private AppInfo() {
	}

	public static synchronized AppInfo getInstance() {
		if (instance == null) {
			instance = new AppInfo();
		}
		return instance;
	}

	public void init(Context context, RequestParams requestParams, AccountParams accountParams,
			boolean debug) {
		this.context = context == null ? null : context.getApplicationContext();
		if (this.context == null) {
			this.context = context;
		}
		this.requestParams = requestParams;
		this.accountParams = accountParams;
		this.versionName = null;
		this.imsi = null;
		this.cuid = null;
	}

	public Context getContext() {
		return context;
	}

	public String getAppId() {
		return requestParams != null ? requestParams.getAppKey() : null;
	}

	/** The agent code of the channel the build was made for. */
	public String getAppCode() {
		return AppConfig.agentCode;
	}

	/** The app's version name from the package manager. */
	public String getVersion() {
		if (versionName == null && context != null) {
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionName = pi.versionName;
			} catch (Exception e) {
				versionName = null;
			}
		}
		return versionName;
	}

	public String getVersionName() {
		return getVersion();
	}

	public String getKyVersion() {
		return getVersion();
	}

	public String getAppVersion() {
		return getVersion();
	}

	public String getProtocolVersion() {
		return requestParams != null ? requestParams.getProtocolVersion() : null;
	}

	public String getImei() {
		return requestParams != null ? requestParams.getImei() : ImeiUtils.getImei(context);
	}

	public String getDeviceId() {
		return getImei();
	}

	public String getImsi() {
		if (imsi == null) {
			imsi = ImeiUtils.getImsi(context);
		}
		return imsi;
	}

	/** The Android id of the device. */
	public String getCuid() {
		if (cuid == null && context != null) {
			try {
				cuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				cuid = null;
			}
		}
		return cuid;
	}

	public String getOsId() {
		return OS_ID;
	}

	public String getUserAgent() {
		return requestParams != null ? requestParams.getDeviceInfo() : null;
	}

	/** The access point name, "wifi" on wifi, empty without a network. */
	public String getApn() {
		return NetworkUtil.getApn(context);
	}

	/** "wifi", "2g", "3g", "4g", "5g" or "mobile"; empty without a network, never null. */
	public String getNetworkType() {
		return NetworkUtil.getNetworkType(context);
	}

	public String getNetType() {
		return getNetworkType();
	}

	/** The latitude of the device's last known location; empty when there is none. */
	public String getLatitude() {
		Location location = getLastKnownLocation();
		return location != null ? String.valueOf(location.getLatitude()) : "";
	}

	public String getLongitude() {
		Location location = getLastKnownLocation();
		return location != null ? String.valueOf(location.getLongitude()) : "";
	}

	/** The newest last known location of the enabled providers the app may read, or null. */
	private Location getLastKnownLocation() {
		if (context == null) {
			return null;
		}
		Location last = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
		} catch (SecurityException e) {
			// the location permission is not granted
		}
		return last;
	}

	public String getUid() {
		return accountParams != null ? accountParams.getUid() : null;
	}

	public String getSid() {
		return accountParams != null ? accountParams.getSid() : null;
	}

	public String getSessionId() {
		return getSid();
	}

	public String getCaller() {
		return accountParams != null ? accountParams.getCaller() : null;
	}

	public String getUserId() {
		return accountParams != null ? accountParams.getUserId() : null;
	}

	/**
	 * The value SmartCallRequest sends as its "sid" header: the session id.
	 */
	public String getSmartCallUrl() {
		return getSessionId();
	}
}
