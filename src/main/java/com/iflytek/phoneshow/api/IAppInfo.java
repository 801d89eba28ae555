package com.iflytek.phoneshow.api;

import android.content.Context;

/**
 * What the host app tells the phone-show module about itself (MyApplication implements it).
 */
public interface IAppInfo {
    String getAppId();

    String getChannelId();

    String getProductId();

    String getAn();

    /** Base address of the phone-show server. */
    String getBaseUrl();

    /** Whether the host signs the user in itself (then loginImpl is used instead of the module's own login). */
    boolean supportLogin();

    /** Starts the host's own sign-in. */
    void loginImpl(Context context);
}
