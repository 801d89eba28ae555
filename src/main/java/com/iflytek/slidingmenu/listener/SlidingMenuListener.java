package com.iflytek.slidingmenu.listener;

import com.iflytek.slidingmenu.SlidingMenu;

/**
 * Implemented by the home screen: shows a title in the sliding-menu header. A page that reports
 * a title change (SlidingMenu.SlidingMenuListener) reaches setMenuTitle.
 */
public interface SlidingMenuListener extends SlidingMenu.SlidingMenuListener {

	void setMenuTitle(String title);

	@Override
	default void onTitleChanged(String title) {
		setMenuTitle(title);
	}
}
