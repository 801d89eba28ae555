package com.iflytek.utility;

import android.content.Context;

import com.iflytek.kystatistic.StatLogger;

import java.util.HashMap;

/**
 * Custom-event calls of the screens, under the four names they use; each hands the event to
 * StatLogger.
 */
public class AnalyticsUtil {

    public static void onEvent(Context context, String eventId) {
        StatLogger.logEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
        StatLogger.logEventWithParams(context, eventId, params);
    }

    public static void logEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void recordEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void reportEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }
}
