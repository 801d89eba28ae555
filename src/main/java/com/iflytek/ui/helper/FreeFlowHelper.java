/*
 * Rewrites request hosts or URLs to carrier free-flow endpoints when the build enables free flow
 * and the device is on a mobile network. Both public rewrite methods first check RingConfig, then
 * ask resolveFreeFlowItem for the entry matching the current carrier and APN type; that lookup
 * fills the session config's free-flow list from the bundled XML when it is empty and saves it.
 * Any missing piece returns the input unchanged.
 */
package com.iflytek.ui.helper;

import android.content.Context;

import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.loadconfig.FreeFlowHost;
import com.iflytek.http.protocol.loadconfig.FreeFlowItem;
import com.iflytek.ui.SessionManager;
import com.iflytek.utility.NetworkTypeUtils;
import com.iflytek.voiceshow.R;

import java.io.IOException;
import java.util.List;

public class FreeFlowHelper {
	
	public static String rewriteFreeFlowHost(Context context, String originHost) {
		if (originHost == null) {
			return null;
		}
		
		if (!RingConfig.supportsFreeFlow(context)) {
			return originHost;
		}

		FreeFlowItem freeFlowItem = resolveFreeFlowItem(context);

		if (freeFlowItem == null) {
			return originHost;
		}

		// 替换第一个匹配的 host
		int rulesCount = freeFlowItem.mHostsList.size();
		// Only the first rule whose old host occurs anywhere in the string applies, and
		// String.replace swaps every occurrence: "old.host/a" with rule old.host to new.host
		// becomes "new.host/a", and later rules are not tried.
		for (int i = 0; i < rulesCount; ++i) {
			FreeFlowHost freeFlowHost = freeFlowItem.mHostsList.get(i);
			if (originHost.contains(freeFlowHost.mOldHost)) {
				originHost = originHost.replace(freeFlowHost.mOldHost,
						freeFlowHost.mNewHost);
				break;
			}
		}

		return originHost;
	}
	
	public static String useFreeFlowHostUrl(Context context, String httpUrl) {
		if (!RingConfig.supportsFreeFlow(context)) {
			return httpUrl;
		}
		
		FreeFlowItem mFreeFlowItem = resolveFreeFlowItem(context);
		
		// if offered, return offer url
		if (mFreeFlowItem != null && mFreeFlowItem.mHostUrl != null
				&& mFreeFlowItem.mHostUrl.toLowerCase().startsWith("http://")) {

			return mFreeFlowItem.mHostUrl;
		}
		
		return httpUrl;
	}
	
	private static FreeFlowItem resolveFreeFlowItem(Context context) {
		String networkType = NetworkTypeUtils.getNetworkType(context);
		// WiFi or an unknown network type never uses free flow.
		if (networkType == null || NetworkTypeUtils.isWifi(networkType)) {
			return null;
		}

		FreeFlowItem freeFlowItem = null;
		// Expects SessionManager to already hold a ConfigInfo, since it is dereferenced here.
		List<FreeFlowItem> freeFlowItemList = SessionManager.getInstance().getConfigInfo().getFreeFlowList();

		if (freeFlowItemList == null || freeFlowItemList.size() <= 0) {
			// load from xml
			freeFlowItemList = FreeFlowConfigLoader.loadFreeFlowList(context,
					R.xml.freeflow_list);
			
			SessionManager.getInstance().getConfigInfo().setFreeFlowList(freeFlowItemList);

			// A failed save is only printed; the loaded list is already in the session and used
			// for this call.
			try {
				// save config info
				ConfigInfo.save(context, SessionManager.getInstance().getConfigInfo());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (NetworkTypeUtils.isMobileNet(networkType)) {
			// mobile
			freeFlowItem = findFreeFlowItem(freeFlowItemList,
					FreeFlowItem.FLOW_TYPE_MOBILE);
		} else if (NetworkTypeUtils.isMobileWap(networkType)) {
			// mobile_wap
			freeFlowItem = findFreeFlowItem(freeFlowItemList,
					FreeFlowItem.FLOW_TYPE_MOBILE_WAP);
		} else if (NetworkTypeUtils.isUnicomNet(networkType)) {
			// unicom
			freeFlowItem = findFreeFlowItem(freeFlowItemList,
					FreeFlowItem.FLOW_TYPE_UNICOM);
		} else if (NetworkTypeUtils.isUnicomWap(networkType)) {
			// unicom_wap
			freeFlowItem = findFreeFlowItem(freeFlowItemList,
					FreeFlowItem.FLOW_TYPE_UNICOM_WAP);
		} else if (NetworkTypeUtils.isTelecomNet(networkType)) {
			// telcom
			freeFlowItem = findFreeFlowItem(freeFlowItemList,
					FreeFlowItem.FLOW_TYPE_TELCOM);
		} else if (NetworkTypeUtils.isTelecomWap(networkType)) {
			// telcom_wap
			freeFlowItem = findFreeFlowItem(freeFlowItemList,
					FreeFlowItem.FLOW_TYPE_TELCOM_WAP);
		}
		
		// Stays null for a network type that none of the six checks recognizes.
		return freeFlowItem;
	}
	
	/**
	 * Returns the first item whose trimmed flow type equals the target ignoring case, so with
	 * duplicates the earlier entry wins; null items and items without a type are skipped.
	 */
	public static FreeFlowItem findFreeFlowItem(List<FreeFlowItem> freeFlowItemList,
			String targetFlowType) {
		if (freeFlowItemList == null || freeFlowItemList.size() <= 0
				|| targetFlowType == null) {

			return null;
		}

		FreeFlowItem result = null;

		for (FreeFlowItem flowItem : freeFlowItemList) {
			if (flowItem != null && flowItem.mFlowType != null
					&& targetFlowType.equalsIgnoreCase(flowItem.mFlowType.trim())) {

				result = flowItem;
				break;
			}
		}

		return result;
	}

}
