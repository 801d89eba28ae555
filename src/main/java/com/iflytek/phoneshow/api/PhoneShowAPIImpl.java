package com.iflytek.phoneshow.api;

import android.content.Context;
import android.text.TextUtils;

/**
 * State of the phone-show module in this process, set by PhoneShowAPI.init: the application
 * context and the host app's information.
 */
public class PhoneShowAPIImpl {
    private static final String DEFAULT_BASE_URL = "http://client.service.example/";

    private static Context sContext;
    private static IAppInfo sAppInfo;

    static void init(Context context, IAppInfo appInfo) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sAppInfo = appInfo;
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static IAppInfo getAppInfo() {
        return sAppInfo;
    }

    /** The host's phone-show server address, or the default one before init. */
    public static String getBaseUrl() {
        String url = sAppInfo != null ? sAppInfo.getBaseUrl() : null;
        return TextUtils.isEmpty(url) ? DEFAULT_BASE_URL : url;
    }
}
