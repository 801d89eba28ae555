package com.iflytek.upgrade;

/**
 * The forced-update download in progress: DownloadAppMgr records it, AppUpdateManager cancels it
 * when the user declines the update. -1 means no download.
 */
public class UpgradeConfig {
	public static String appName;
	public static long downloadId = -1;
	public static int notificationId = -1;
}
