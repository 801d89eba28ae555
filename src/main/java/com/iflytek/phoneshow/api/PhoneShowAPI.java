package com.iflytek.phoneshow.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.iflytek.phoneshow.ipc.callshow.CallShowService2;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.UserManager;

/**
 * The phone-show module's entry for the host app: set up in each process, told the host's signed-in
 * number, signed out, and started with the app's first screen.
 */
public class PhoneShowAPI {
    private static final String PREFS = "phoneshow_api";
    private static final String KEY_CALLER = "caller";

    /** The user screen shows the shows as thumbnails (else as a list). */
    public static boolean usercenter_Thumb = false;
    /** Show details are paged by sliding. */
    public static boolean detail_slide = false;

    /**
     * Sets the module up in this process. mode: 1 the main process, 3 the float-view process, 0
     * any other.
     */
    public static void init(Context context, int mode, IAppInfo appInfo) {
        PhoneShowAPIImpl.init(context, appInfo);
    }

    /** Remembers the number the host app signed in with. */
    public static void setCaller(String caller, Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS).edit()
                .putString(KEY_CALLER, caller).commit();
    }

    /**
     * The host's signed-in number, else the phone-show user's number, else null.
     */
    public static CharSequence getCaller(Activity activity) {
        String caller = activity.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS)
                .getString(KEY_CALLER, null);
        if (TextUtils.isEmpty(caller)) {
            MatrixUser user = UserManager.getInstance(activity).getUserInfo();
            caller = user != null ? user.phone : null;
        }
        return TextUtils.isEmpty(caller) ? null : caller;
    }

    /** Signs the phone-show user out and forgets the host's number. */
    public static void logout(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS).edit().remove(KEY_CALLER).commit();
        UserManager.getInstance(context).logout();
    }

    /** Starts the call-show service, which shows the shows on calls. */
    public static void startClient(Activity activity) {
        CallShowService2.startService(activity);
    }
}
