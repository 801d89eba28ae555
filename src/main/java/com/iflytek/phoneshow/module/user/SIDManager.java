package com.iflytek.phoneshow.module.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The phone-show client's session id, sent as the "sid" header of every smart-call request. It is
 * made once per install and kept in the preferences, so every process sends the same one.
 */
public class SIDManager {
    private static final String PREFS = "phoneshow_sid";
    private static final String KEY_SID = "sid";

    public static synchronized String getSID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
        String sid = prefs.getString(KEY_SID, null);
        if (TextUtils.isEmpty(sid)) {
            sid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_SID, sid).commit();
        }
        return sid;
    }
}
