package com.iflytek.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.phoneshow.ipc.callshow.CallShowService2;

/**
 * The daemon's receiver of the persistent process (MarsDaemon's first configuration): a broadcast
 * to it brings the process back with its call-show service.
 */
public class Receiver1 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CallShowService2.startService(context);
    }
}
