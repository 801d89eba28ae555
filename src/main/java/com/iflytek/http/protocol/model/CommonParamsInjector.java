/*
 * Writes common request parameters into any object by reflection. For each key in paramKeys, the
 * target class's declared field of that name is looked up once per class and cached, then set to
 * the matching value: version, channel, platform id, Android id, app key or app code. Only
 * injectFieldsWithUserId fills usid with a user id. Each getter loads its value into a static
 * field on first use.
 */
package com.iflytek.http.protocol.model;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.iflytek.AppConfig;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.ui.SessionManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommonParamsInjector {
	/**
	 * Names of the fields looked for on a target. A key that the target's class does not declare
	 * is skipped.
	 */
	private static final String[] paramKeys;
	// cached in place of a field that the class does not declare
	private static final Object lock;
	/**
	 * Keyed by class name, ":" and key, so class Foo and key v give "Foo:v". Each value is either
	 * the Field found or the lock sentinel.
	 */
	private static final Map<String, Object> fieldCache;
	/**
	 * Static caches filled by the matching getters. A value that is still empty is loaded again on
	 * the next call.
	 */
	private static String versionName;
	private static String channelName;
	private static String appKey;
	private static String platformId;
	private static String androidId;
	private static String appCode;

	static {
		paramKeys = new String[] { "v", "cn", "pi", "di", "usid", "a", "an" };
		lock = new Object();
		fieldCache = new ConcurrentHashMap<String, Object>();
	}

	public final static String getVersionName() {
		if (TextUtils.isEmpty(versionName)) {
			versionName = "1.6.58";
		}
		return versionName;
	}

	public final static String getChannelName() {
		if (TextUtils.isEmpty(channelName)) {
			channelName = AppConfig.sourceId;
		}
		return channelName;
	}

	public final static String getPlatformId() {
		if (TextUtils.isEmpty(platformId)) {
			platformId = "001";
		}
		return platformId;
	}

	/**
	 * Returns null when there is no context. Otherwise the id is read from system settings once
	 * and reused while it is non-empty.
	 */
	public final static String getAndroidId(Context ctx) {
		String androidId = null;
		if (ctx == null) {
			androidId = null;
		} else {
			if (TextUtils.isEmpty(CommonParamsInjector.androidId)) {
				CommonParamsInjector.androidId = Settings.System.getString(ctx.getContentResolver(), "android_id");
			}
			androidId = CommonParamsInjector.androidId;
		}
		return androidId;
	}

	public final static String getAppKey() {
		if (TextUtils.isEmpty(appKey)) {
			appKey = AppConfig.channelId;
		}
		return appKey;
	}

	public final static String getAppCode() {
		if (TextUtils.isEmpty(appCode)) {
			appCode = "KAJ023";
		}
		return appCode;
	}

	/**
	 * Writes the common values into the target without a user id, so a declared usid field is set
	 * to null.
	 */
	public static <T> void injectFields(T target, Context ctx) {
		Class<?> clz = target.getClass();
		String clzName = clz.getName();
		for (String key : paramKeys) {
			String ckey = clzName + ":" + key;
			Object obj = fieldCache.get(ckey);
			Field field = null;
			if (obj == null) {
				try {
					// getDeclaredField sees only fields that the class itself declares, so fields
					// inherited from a superclass are never injected.
					field = clz.getDeclaredField(key);
					field.setAccessible(true);
					fieldCache.put(ckey, field);
				} catch (Exception ignore) {
					// The sentinel records the failure so that the reflective lookup is not
					// retried for this class and key.
					fieldCache.put(ckey, lock);
					continue;
				}
			} else if (obj == lock) {
				continue;
			} else {
				field = (Field) obj;
			}
			String value = null;
			if ("v".equals(key)) {
				value = getVersionName();
			} else if ("cn".equals(key)) {
				value = getChannelName();
			} else if ("pi".equals(key)) {
				value = getPlatformId();
			} else if ("di".equals(key)) {
				value = getAndroidId(ctx);
			} else if ("usid".equals(key)) {
			} else if ("a".equals(key)) {
				value = getAppKey();
			} else if ("an".equals(key)) {
				value = getAppCode();
			}
			try {
				// Failures to set a field, such as a field type that cannot hold a String, are
				// ignored, and the loop moves on to the next key.
				field.set(target, value);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Works the same as injectFields, except that usid gets the user id from the session's
	 * ConfigInfo, or null when no config is loaded.
	 */
	public static <T> void injectFieldsWithUserId(T target, Context ctx) {
		Class<?> clz = target.getClass();
		String clzName = clz.getName();
		for (String key : paramKeys) {
			String ckey = clzName + ":" + key;
			Object obj = fieldCache.get(ckey);
			Field field = null;
			if (obj == null) {
				try {
					field = clz.getDeclaredField(key);
					field.setAccessible(true);
					fieldCache.put(ckey, field);
				} catch (Exception ignore) {
					fieldCache.put(ckey, lock);
					continue;
				}
			} else if (obj == lock) {
				continue;
			} else {
				field = (Field) obj;
			}
			String value = null;
			if ("v".equals(key)) {
				value = getVersionName();
			} else if ("cn".equals(key)) {
				value = getChannelName();
			} else if ("pi".equals(key)) {
				value = getPlatformId();
			} else if ("di".equals(key)) {
				value = getAndroidId(ctx);
			} else if ("usid".equals(key)) {
				ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
				if ( configInfo != null ){
					value = configInfo.getUserId();
				}
			} else if ("a".equals(key)) {
				value = getAppKey();
			} else if ("an".equals(key)) {
				value = getAppCode();
			}
			try {
				field.set(target, value);
			} catch (Exception ex) {
			}
		}
	}
}
