package com.iflytek.utility;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Window;

/**
 * Prepares the window of the app's own activities before their content is set, and keeps count
 * of the app's started activities so that isForeground can tell whether one is on screen.
 */
public final class ActivityHelper {

	private static int sStartedCount = 0;

	private static boolean sRegistered = false;

	private ActivityHelper() {
	}

	/** To be called in onCreate before super.onCreate and setContentView. */
	public static void onPreCreate(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		track(activity.getApplication());
	}

	/** To be called in onCreate before setContentView. */
	public static void setupActivity(Activity activity) {
		onPreCreate(activity);
	}

	/** True while at least one activity of the app is started (visible). */
	public static synchronized boolean isForeground() {
		return sStartedCount > 0;
	}

	private static synchronized void track(Application app) {
		if (sRegistered || app == null) {
			return;
		}
		sRegistered = true;
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				synchronized (ActivityHelper.class) {
					sStartedCount++;
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
				synchronized (ActivityHelper.class) {
					if (sStartedCount > 0) {
						sStartedCount--;
					}
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
