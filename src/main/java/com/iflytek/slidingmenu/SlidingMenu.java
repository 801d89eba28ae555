package com.iflytek.slidingmenu;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.ui.fragment.SlidingFragment;
import com.iflytek.voiceshow.R;

/**
 * Home header of the sliding-menu styles (home header style 4..10): a menu button and the title
 * of the current page. The menu button slides the side menu (SlidingFragment: home, mine,
 * settings) open below the header and closed again.
 */
public class SlidingMenu extends LinearLayout implements View.OnClickListener {

	/** Told when the title of the page under the header changes. */
	public interface SlidingMenuListener {
		void onTitleChanged(String title);
	}

	private final Activity mActivity;

	private final TextView mMenuButton;

	private final TextView mTitleText;

	private final FrameLayout mMenuFrame;

	private int mHeaderType;

	private boolean mMenuAdded = false;

	/**
	 * @param mode the caller's menu mode; one mode (a menu opening below the header) is drawn
	 * @param headerType the home header style
	 */
	public SlidingMenu(Activity activity, int mode, int headerType) {
		super(activity);
		mActivity = activity;
		mHeaderType = headerType;
		setOrientation(VERTICAL);
		LayoutInflater.from(activity).inflate(R.layout.ui_header_bar, this, true);
		mMenuButton = (TextView) findViewById(R.id.header_bar_left);
		mTitleText = (TextView) findViewById(R.id.header_bar_title);
		mMenuButton.setText(R.string.ui_base_menu);
		mMenuButton.setOnClickListener(this);
		mMenuFrame = new FrameLayout(activity);
		mMenuFrame.setId(View.generateViewId());
		mMenuFrame.setVisibility(View.GONE);
		addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setHeaderType(int headerType) {
		mHeaderType = headerType;
	}

	public void setTitleText(String title) {
		mTitleText.setText(title);
	}

	@Override
	public void onClick(View v) {
		if (v == mMenuButton) {
			toggleMenu();
		}
	}

	private void toggleMenu() {
		if (mMenuFrame.getVisibility() == View.VISIBLE) {
			mMenuFrame.setVisibility(View.GONE);
			return;
		}
		if (!mMenuAdded && mActivity instanceof FragmentActivity) {
			((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction()
					.add(mMenuFrame.getId(), new SlidingFragment()).commitAllowingStateLoss();
			mMenuAdded = true;
		}
		mMenuFrame.setVisibility(View.VISIBLE);
	}
}
