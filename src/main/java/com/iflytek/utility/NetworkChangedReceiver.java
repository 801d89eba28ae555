/*
 * On a connectivity-change broadcast, reads the network type from NetworkStateMgr and logs it.
 * Type 0 makes ProxyManager re-check its proxy, type 1 clears the proxy, and other types do
 * nothing.
 */
package com.iflytek.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetworkChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// 网络状态
			int intType = NetworkStateMgr.getInstance(context).getNetworkType();
			AppLog.logError("jdoe", "android.net.conn.CONNECTIVITY_CHANGE: "
								+ intType);
			// The no-connectivity extra is only logged and does not affect the proxy handling.
			boolean isNoConnect = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			AppLog.logError("asmith", "网络状态："+ !isNoConnect);
			switch (intType) {
			case 0:
				ProxyManager.getInstance(context).onNetworkChanged();
				break;
			case 1:
				ProxyManager.getInstance(context).clearProxy();
				break;
			default:
				break;
			}
		}		
	}
}
