package com.iflytek.ui;

import android.content.Intent;

import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.fragment.FeedBackFragment;

/**
 * The feedback screen (from Mine / Set): hosts FeedBackFragment, which brings its own title bar.
 */
public class FeedbackActivity extends BaseFragmentActivity {

	@Override
	protected BaseFragment getFragment(Intent intent) {
		return new FeedBackFragment();
	}
}
