package com.iflytek.slidingmenu;

import android.app.Activity;

/**
 * Top bar of the Mine screen: the same title bar as TitleHeaderFragment.
 */
public class TopBarFragment extends TitleHeaderFragment {

	public TopBarFragment(Activity activity, int type) {
		super(activity, type);
	}
}
