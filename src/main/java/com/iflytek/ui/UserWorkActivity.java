/*
 * Chooses the fragment from intent extras. With "isme", the account comes from the session config;
 * otherwise it is a serialized BindInfo in the "user" extra. The "type" extra picks the list: type
 * 2 shows downloads, and any other type builds a UserWorkViewEntity, which onResume switches to
 * own works for type 0 or liked rings for type 3.
 */
package com.iflytek.ui;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querydymlist.BindInfo;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.viewentity.UserDownloadedViewEntity;
import com.iflytek.ui.viewentity.UserWorkViewEntity;

/**
 * 类说明: 用户作品页面的Activity
 */
public class UserWorkActivity extends BaseTitleFragmentActivity {
	private int workType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	@Override
	protected BaseFragment getFragment(Intent intent) {
		boolean isMe = intent.getBooleanExtra("isme", false);
		boolean isStorePage = intent.getBooleanExtra("isstorepage", false);
		BindInfo bindInfo = null;
		if (isMe) {
			ConfigInfo info = SessionManager.getInstance().getConfigInfo();
			// getConfigInfo never returns null, so only the login check decides; own works need a
			// logged-in account, so no fragment is made.
			if (info == null || info.isNotLogin()) {// 用户没有登陆
				return null;
			}
			bindInfo = info.getAccountInfo();
		} else {
			bindInfo = (BindInfo) intent.getSerializableExtra("user");
		}

		// Kept in a field because onResume reads it after the fragment has been created.
		workType = intent.getIntExtra("type", 0);// 0代表的是我的作品
		if (workType == 2) {
			return new UserDownloadedViewEntity();
		} else {
			return UserWorkViewEntity.getInstance(workType, isMe, isStorePage, bindInfo, "");
		}
	}

	@Override
	public String getMenuTitle() {
		return (String) mFragment.getTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Types 0 and 3 both come from the non-2 branch, so mFragment is a UserWorkViewEntity
		// here.
		if (workType == 0) {
			if (mFragment != null) {
				((UserWorkViewEntity) mFragment).switchMakeWork();
			}
		} else if (workType == 3) {
			if (mFragment != null) {
				((UserWorkViewEntity) mFragment).switchLikeRing();
			}
		}
	}
}
