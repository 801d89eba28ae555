/*
 * Reports whether a service with exactly the given class name and package is among those
 * ActivityManager lists as running. An empty list gives false.
 */
package com.iflytek.utility;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceChecker {
	public static final boolean isServiceRunning(Context ctx,
			String name, String pkgName) {

		ActivityManager activityMgr = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityMgr
				.getRunningServices(Integer.MAX_VALUE);

		if (serviceList.size() > 0) {
			int len = serviceList.size();
			for (int i = 0; i < len; i++) {
				ActivityManager.RunningServiceInfo service = serviceList.get(i);
				if (service.service.getClassName().equals(name)
						&& service.service.getPackageName().equals(pkgName)) {
					return true;
				}
			}
			return false;
		}

		return false;
	}
}
