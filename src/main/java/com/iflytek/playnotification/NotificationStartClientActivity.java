package com.iflytek.playnotification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Brings the app to the front from a notification: when the app's task is already there this
 * activity just closes over it; otherwise it starts the launcher activity.
 */
public class NotificationStartClientActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isTaskRoot()) {
			Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (launch != null) {
				startActivity(launch);
			}
		}
		finish();
	}
}
