package com.iflytek.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The daemon's receiver of process ":process2" (MarsDaemon's second configuration): a broadcast
 * to it brings that process back with its assistant service.
 */
public class Receiver2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.startService(new Intent(context, Service2.class));
        } catch (RuntimeException ignore) {
            // not allowed to start a service from the background
        }
    }
}
