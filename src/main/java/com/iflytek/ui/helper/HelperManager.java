package com.iflytek.ui.helper;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity that the home-screen helpers work with: the splash screen attaches itself
 * while it prepares the start, the home screen takes over with init, and both release it when
 * they leave. Held weakly, so a finished activity is never kept alive.
 */
public class HelperManager {

	private static final HelperManager sInstance = new HelperManager();

	private WeakReference<Activity> mHost;

	public static HelperManager getInstance() {
		return sInstance;
	}

	/** Binds the helpers to an activity that is preparing the home screen. */
	public synchronized void attach(Activity activity) {
		mHost = new WeakReference<Activity>(activity);
	}

	/** Binds the helpers to the home screen, which they then serve until release. */
	public synchronized void init(Activity activity) {
		attach(activity);
	}

	/** Drops a host that has finished in the meantime. */
	public synchronized void refresh() {
		Activity host = getHost();
		if (host == null || host.isFinishing()) {
			release();
		}
	}

	public synchronized void release() {
		mHost = null;
	}

	private Activity getHost() {
		return mHost == null ? null : mHost.get();
	}
}
