/*
 * Serves a fixed list of prebuilt views to a ViewPager, one page per list entry, attaching each to
 * the pager on demand and detaching it when the pager lets it go.
 */
package com.iflytek.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager that are ready-made views, one per page, in list order.
 */
public class MyPagerAdapter extends PagerAdapter {

	private final List<View> mViews;

	public MyPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of failing.
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// ViewGroup.addView refuses a child that already has a parent, so a view still attached is
		// returned as it is.
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in mViews, so the same instance is attached again when its page comes
		// back.
		container.removeView((View) object);
	}
}
