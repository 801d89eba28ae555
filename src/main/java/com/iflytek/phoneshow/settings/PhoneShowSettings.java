package com.iflytek.phoneshow.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's phone-show settings, kept in the preferences and read afresh in every process.
 */
public class PhoneShowSettings {
    private static final String PREFS = "phoneshow_settings";
    private static final String KEY_TA_NET_SHOW = "ta_net_show_on";

    private final Context mContext;

    private PhoneShowSettings(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** All state is in the preferences, so every instance sees the same. */
    public static PhoneShowSettings getInstance(Context context) {
        return new PhoneShowSettings(context);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Whether the other party's net show is shown on a call (on by default).
     */
    public boolean isTaNetShowOn() {
        return prefs().getBoolean(KEY_TA_NET_SHOW, true);
    }

    public void setTaNetShowOn(boolean on) {
        prefs().edit().putBoolean(KEY_TA_NET_SHOW, on).commit();
    }
}
