/*
 * Both logging entry points take an event id and optional parameters and do nothing.
 */
package com.iflytek.kystatistic;

import android.content.Context;

import java.util.HashMap;

public class StatLogger {

    public static void logEvent(Context context, String eventId) {
    }

    public static void logEventWithParams(Context context, String eventId, HashMap<String,String> params) {
    }
}
