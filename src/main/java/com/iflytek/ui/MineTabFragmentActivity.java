/*
 * Shows a MineTabFragment inside the base titled activity. It returns 我的 as the menu title and
 * hides the right button once the base onCreate has run.
 */
package com.iflytek.ui;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.ui.create.BaseDiyTitleFragmentActivity;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.fragment.MineTabFragment;

/**
 * 我的
 */
public class MineTabFragmentActivity extends BaseDiyTitleFragmentActivity {
    private MineTabFragment mineTabFragment;
    
	@Override
	public String getMenuTitle() {
		return "我的";
	}

	@Override
    protected BaseFragment getFragment(Intent intent) {
		mineTabFragment = new MineTabFragment();
        return mineTabFragment;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRightBtnVisible(false);
	}
}
