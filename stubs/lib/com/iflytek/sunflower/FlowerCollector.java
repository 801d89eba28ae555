/*
 * Stand-in for an outside analytics SDK (com.iflytek.sunflower.FlowerCollector), which no
 * registry serves. A plain stand-in that records the calls it gets in the log and uploads nothing.
 */
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

public class FlowerCollector {

    private static final String TAG = "FlowerCollector";

    /** Told when the online configuration has been fetched. */
    public interface OnlineConfigListener {
        void onDataReceived(String config);
    }

    public static void setChannel(String channel) {
        Log.d(TAG, "setChannel " + channel);
    }

    public static void setSessionContinueMillis(int millis) {
        Log.d(TAG, "setSessionContinueMillis " + millis);
    }

    public static void setCaptureUncaughtException(boolean capture) {
        Log.d(TAG, "setCaptureUncaughtException " + capture);
    }

    public static void openPageMode(boolean open) {
        Log.d(TAG, "openPageMode " + open);
    }

    public static void updateOnlineConfig(Context context, OnlineConfigListener listener) {
        Log.d(TAG, "updateOnlineConfig");
    }

    public static void setAutoLocation(boolean auto) {
        Log.d(TAG, "setAutoLocation " + auto);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getName());
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "onPageEnd " + page);
    }
}
