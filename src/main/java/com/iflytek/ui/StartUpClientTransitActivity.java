package com.iflytek.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.iflytek.utility.AppLog;
import com.iflytek.common.utils.StringUtils;

/**
 * 类说明: 中转传过来的URI, 判断action合法性后, 将其中内容构建为完整的URI, 重新
 * 启动Activity
 */
public class StartUpClientTransitActivity extends AnimationActivity {
	public static final String[] validActions = { "KYRingDetail", "KYThemeDetail", "KYEventDetail", "KYSearch",
			"KYExcDetail", "KYSuitDetail", "KYAlbumDetail", "KYActWebPage", "KYSplash" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri targetUri = intent.getData();// 读入URI
		String action = null;
		if (targetUri == null) {// 防止URI为空
			finish();
			AppLog.logError("jdoe", "没有传递URI");
		} else {
			String uriStr = targetUri.toString();
			if (uriStr.toLowerCase().startsWith("kyclient://action=")) {
				String query = uriStr.substring("KYClient://".length());
				Uri tempUri = Uri.parse("KYClient://query?" + query);
				action = tempUri.getQueryParameter("action");
			} else {
				action = targetUri.getQueryParameter("action");
			}
			if (!isValidAction(action)) {// 判断URI中action是否合法
				AppLog.logError("jdoe", "没有传递ACTION，或者ACTION不合法");
				finish();
			} else {
				String uriStr2 = targetUri.toString();
				String schemeUri = action + uriStr2.substring(uriStr2.indexOf(":/"));
				Intent intent2 = new Intent();
				intent2.setData(Uri.parse(schemeUri));
				startActivity(intent2);
				finish();
			}
		}
	}

	/**
	 * 判断action是否合法
	 */
	private boolean isValidAction(String action) {
		if (StringUtils.isEmpty(action)) {
			return false;
		}
		// Matching ignores case, so "kysearch" is accepted as "KYSearch".
		for (String validAction : validActions) {
			if (validAction.equalsIgnoreCase(action)) {
				return true;
			}
		}
		return false;
	}
}
