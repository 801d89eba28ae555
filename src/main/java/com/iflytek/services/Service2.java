package com.iflytek.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The daemon's assistant service in process ":process2" (MarsDaemon's second configuration): it
 * only keeps that process alive to watch the persistent one.
 */
public class Service2 extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
