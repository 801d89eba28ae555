/*
 * Titled screen "检查更新" that hosts an UpdateFragment supplied through getFragment and hides the
 * title bar's right button after the base onCreate. The static start method launches it from any
 * Context.
 */
package com.iflytek.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.ui.create.BaseDiyTitleFragmentActivity;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.fragment.UpdateFragment;

public class UpdateActivity extends BaseDiyTitleFragmentActivity {
	
	private BaseFragment fragment;
	public static void start(Context activity) {
		Intent intent = new Intent(activity, UpdateActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public String getMenuTitle() {
		return "检查更新";
	}

	@Override
	protected BaseFragment getFragment(Intent intent) {
		fragment = new UpdateFragment();
		return fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightBtnVisible(false);
	}
}
