package com.iflytek.libframework.templates.tab.viewpager;

import android.support.v4.app.Fragment;

/**
 * A page of a tabbed ViewPager. mLoc / mLocN are the page's statistics location id and name;
 * notifyPageStart is called when the page becomes the selected one.
 */
public class ViewPagerItemFragment extends Fragment {

	protected String mLoc;

	protected String mLocN;

	public void notifyPageStart() {
	}
}
