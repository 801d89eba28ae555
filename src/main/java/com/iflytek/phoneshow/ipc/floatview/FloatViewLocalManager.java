package com.iflytek.phoneshow.ipc.floatview;

import android.content.Context;
import android.content.Intent;

import com.iflytek.phoneshow.ipc.callshow.CallShowService2;

/**
 * Asks the call-show service to put the float view of a call on the screen.
 */
public class FloatViewLocalManager {
    private static FloatViewLocalManager sInstance;

    public static synchronized FloatViewLocalManager getInstance() {
        if (sInstance == null) {
            sInstance = new FloatViewLocalManager();
        }
        return sInstance;
    }

    /**
     * type: 0 an outgoing call, 1 an incoming one.
     */
    public void startFloatViewService(Context context, String number, int type) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CallShowService2.class);
        intent.setAction(CallShowService2.ACTION_SHOW);
        intent.putExtra(CallShowService2.EXTRA_NUMBER, number);
        intent.putExtra(CallShowService2.EXTRA_TYPE, type);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // not allowed to start a service from the background
        }
    }
}
