package com.iflytek.playnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the play button of the ring notification (RingPlayAtNotificationManager) and hands
 * it to the app; the page that owns the ring hears it as the local broadcast ACTION_POST_PLAY.
 */
public class RPNReceiver extends BroadcastReceiver {

	public static final String ACTION_PLAY = "RPNReceiver.play";
	/** Local broadcast to the page whose ring the notification shows. */
	public static final String ACTION_POST_PLAY = "RPNReceiver.post_play";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_PLAY.equals(intent.getAction())) {
			RingPlayAtNotificationManager.getInstance().onPlayClicked(context);
		}
	}
}
