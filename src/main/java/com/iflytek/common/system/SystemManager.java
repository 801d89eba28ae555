package com.iflytek.common.system;

import android.content.Context;

/**
 * Holds the application Context for the system helpers once the main process has started.
 */
public class SystemManager {

	private static SystemManager instance;

	private Context context;

	private SystemManager() {
	}

	public static synchronized SystemManager getInstance() {
		if (instance == null)
			instance = new SystemManager();
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
