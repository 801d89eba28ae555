/*
 * Reacts to the new-outgoing-call broadcast by starting the call-show service, opening the
 * floating show view for the dialed number, and then rebroadcasting "action.phone.ring". Two
 * statistics events bracket the float-view start, and every other action is ignored.
 */
package com.iflytek.phoneshow.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.iflytek.common.util.BroadcastUtils;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.ipc.callshow.CallShowService2;
import com.iflytek.phoneshow.ipc.floatview.FloatViewLocalManager;

public class OutgoingCallBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction().toString();// android.intent.action/NEW_OUTGOING_CALL
        Log.e("电话监听", "监听到的电话广播:" + action);
        if(action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            CallShowService2.startService(context);
            Log.e("电话监听", "有电话呼出");
            // The dialed number comes from the standard extra and is passed unchanged, possibly
            // null, to the statistics calls and the float view.
            String number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            AnalyseEventPlatformManager.reportStat(context,
                    "1005", null, null,
                    null, number, "7", "72", 0, null);
            FloatViewLocalManager.getInstance().startFloatViewService(PhoneShowAPIImpl.getApplicationContext(), number, 0);
            AnalyseEventPlatformManager.reportStat(context,
                    "1005", null, null,
                    null, number, "7", "68", 0, null);
            // Sent last, after the float view has been requested, so in-app listeners react to the
            // outgoing call through the same action they use for ringing.
            BroadcastUtils.sendBroadcast(context,
                    "action.phone.ring");
        }
    }
}
