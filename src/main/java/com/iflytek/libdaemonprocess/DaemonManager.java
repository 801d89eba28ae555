/*
 * Process-wide singleton that starts CoreService until one start succeeds. A failed startService
 * is logged and leaves mStarted false, so a later start call tries again. Both methods are
 * synchronized, so two threads cannot both pass the mStarted check.
 */
package com.iflytek.libdaemonprocess;

import android.content.Context;
import android.content.Intent;

import com.iflytek.utility.AppLog;

/**
 * Starts the daemon's core service, once per process.
 */
public class DaemonManager {
    private static DaemonManager sInstance;
    private boolean mStarted;

    public static synchronized DaemonManager getInstance() {
        if (sInstance == null) {
            sInstance = new DaemonManager();
        }
        return sInstance;
    }

    public synchronized void start(Context context) {
        if (mStarted) {
            return;
        }
        try {
            context.startService(new Intent(context, CoreService.class));
            mStarted = true;
        } catch (RuntimeException e) {
            AppLog.logError("DaemonManager", "core service not started: " + e);
        }
    }
}
