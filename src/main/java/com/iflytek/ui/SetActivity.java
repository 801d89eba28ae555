/*
 * Opens the settings screen: a mine-and-set fragment in its set layout, under a title header whose
 * text is set here.
 */
package com.iflytek.ui;

import android.content.Intent;

import com.iflytek.slidingmenu.TitleHeaderFragment;
import com.iflytek.ui.create.BaseDiyTitleFragmentActivity2;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.fragment.MineAndSetFragment;

public class SetActivity extends BaseDiyTitleFragmentActivity2{
	private MineAndSetFragment mineAndSetFragment ;
	
	@Override
	protected BaseFragment getFragment(Intent intent) {
		mineAndSetFragment = new MineAndSetFragment();
		mineAndSetFragment.setLayOutType("set");
		TitleHeaderFragment headerFragment = new TitleHeaderFragment(this, 3);
		headerFragment.setTitleText("设置");//标题
		// The header is stored through setmHeaderFragment before the fragment is returned.
		setmHeaderFragment(headerFragment);
		return mineAndSetFragment;
	}

}
