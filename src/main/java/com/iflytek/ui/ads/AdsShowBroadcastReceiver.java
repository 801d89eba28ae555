/*
 * Reacts only to the "action_show_setring_ad" broadcast by asking the ad provider for slot "006"
 * to fetch its ad status. The provider is looked up once and cached in adEntry. The request is
 * skipped when no provider exists or when isDiyRingUser2 is true for the session's config info.
 */
package com.iflytek.ui.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.gg.AdController;
import com.iflytek.gg.BaseAdProvider;
import com.iflytek.ui.SessionManager;
import com.iflytek.utility.AppLog;

public class AdsShowBroadcastReceiver extends BroadcastReceiver
{
    private BaseAdProvider adEntry;
    private boolean adEnabled = true;
    private static final String ACTION_SHOW_AD = "action_show_setring_ad";

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        AppLog.logDebug("AdsShowBroadcastReceive", "action:" + intent.getAction());
        if (ACTION_SHOW_AD.equals(intent.getAction())){
            tryShowRingAd(ctx);
        }
    }

    private boolean tryShowRingAd(Context ctx){
        // An IllegalArgumentException from the lookup or the request is swallowed and yields
        // false, as does any skipped case.
        try {
            if (adEntry == null){
                adEntry = AdController.getAdProvider(ctx, "006");
            }
            if (adEntry != null && adEnabled && !SessionManager.getInstance().getConfigInfo().isDiyRingUser2()){
                adEntry.getAdStatus(ctx, "006");
                return true;
            }
        } catch (IllegalArgumentException e) {

        }
        return false;
    }
}
