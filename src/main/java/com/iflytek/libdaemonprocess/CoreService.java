package com.iflytek.libdaemonprocess;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.iflytek.utility.AppLog;

/**
 * The daemon's core service: it stays running (DaemonManager starts it) and runs the presenters
 * that other parts of the app hand it, so their work happens in the daemon's process.
 */
public class CoreService extends Service {
    private static final String EXTRA_PRESENTER = "extra_presenter";

    /** Work that CoreService runs when it is handed the presenter's class. */
    public interface Presenter {
        void start(Context context);
    }

    /**
     * Has CoreService make an instance of the class and start it.
     */
    public static void startPresenter(Context context, Class<? extends Presenter> presenter) {
        Intent intent = new Intent(context, CoreService.class);
        intent.putExtra(EXTRA_PRESENTER, presenter.getName());
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            AppLog.logError("CoreService", "not started: " + e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String name = intent != null ? intent.getStringExtra(EXTRA_PRESENTER) : null;
        if (name != null) {
            try {
                ((Presenter) Class.forName(name).newInstance()).start(this);
            } catch (Exception e) {
                AppLog.logError("CoreService", "presenter " + name + " failed: " + e);
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
