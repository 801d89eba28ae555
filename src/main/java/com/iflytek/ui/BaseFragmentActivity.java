package com.iflytek.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.utility.AppLog;
import com.iflytek.voiceshow.R;

/**
 * Hosts one BaseFragment (mFragment) in the layout's fragment_container. Subclasses supply the
 * fragment (getFragment) and may supply a layout with a title (getLayoutID). Started as it is,
 * it builds the fragment named by the "fragment_class_name" extra with the intent's extras as
 * arguments, and counts the page under the "key_page_name" extra.
 */
public class BaseFragmentActivity extends AnimationActivity {

	public static final String KEY_FRAGMENT_CLASS_NAME = "fragment_class_name";

	public static final String KEY_PAGE_NAME = "key_page_name";

	protected BaseFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutID());
		if (savedInstanceState != null) {
			// The restored fragment is kept; adding another would show two.
			mFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		}
		if (mFragment == null) {
			mFragment = getFragment(getIntent());
			if (mFragment != null) {
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment)
						.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * The fragment to show, or null (the subclass then usually finishes).
	 */
	protected BaseFragment getFragment(Intent intent) {
		String className = intent == null ? null : intent.getStringExtra(KEY_FRAGMENT_CLASS_NAME);
		if (className == null) {
			finish();
			return null;
		}
		try {
			BaseFragment fragment = (BaseFragment) Class.forName(className).newInstance();
			fragment.setArguments(intent.getExtras());
			return fragment;
		} catch (Exception e) {
			AppLog.logError("BaseFragmentActivity", "cannot create fragment " + className + ": " + e);
			finish();
			return null;
		}
	}

	/** A layout holding a view with the id fragment_container. */
	protected int getLayoutID() {
		return R.layout.base_fragment_activity;
	}

	/** The fragment sees the key first; a key it consumes goes no further. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mFragment != null && mFragment.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** The page name given by the starter (key_page_name), else the class name. */
	@Override
	public String getClassName() {
		Intent intent = getIntent();
		String pageName = intent == null ? null : intent.getStringExtra(KEY_PAGE_NAME);
		return pageName != null ? pageName : super.getClassName();
	}
}
