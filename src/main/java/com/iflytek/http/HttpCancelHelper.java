package com.iflytek.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.utility.AppLog;

/**
 * Holds the app's Volley queue. Requests are tagged with their request type id, so they can be
 * cancelled by type.
 */
public class HttpCancelHelper {

    private static RequestQueue sQueue;

    public static synchronized void init(Context context) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    /**
     * The queue, created from context when init has not run in this process.
     */
    public static synchronized RequestQueue getQueue(Context context) {
        init(context);
        return sQueue;
    }

    public static synchronized void release() {
        if (sQueue != null) {
            sQueue.stop();
            sQueue = null;
        }
    }

    public static synchronized void addRequest(Request<?> request) {
        if (sQueue == null) {
            AppLog.logError("HttpCancelHelper", "queue not initialised, request dropped: " + request.getUrl());
            return;
        }
        sQueue.add(request);
    }

    /**
     * Cancels every queued or running request whose tag is one of the given type ids.
     */
    public static synchronized void cancelRequests(Integer... types) {
        if (sQueue == null || types == null) {
            return;
        }
        for (Integer type : types) {
            sQueue.cancelAll(type);
        }
    }
}
