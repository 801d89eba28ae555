/*
 * Hosts the "mine" page: getFragment builds a MineAndSetFragment with the "mine" layout and
 * installs a top bar titled 我的 as the header before returning the fragment.
 */
package com.iflytek.ui;

import android.content.Intent;

import com.iflytek.slidingmenu.TopBarFragment;
import com.iflytek.ui.create.BaseDiyTitleFragmentActivity2;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.fragment.MineAndSetFragment;

public class MineActivity extends BaseDiyTitleFragmentActivity2 {
	private MineAndSetFragment mineFragment;

	
	@Override
	protected BaseFragment getFragment(Intent intent) {
		mineFragment = new MineAndSetFragment();
		mineFragment.setLayOutType("mine");
		TopBarFragment tempMenu = new TopBarFragment(this, 2);
		tempMenu.setTitleText("我的");
		setmHeaderFragment(tempMenu);
		return mineFragment;
	}
}
