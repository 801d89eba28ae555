package com.iflytek.ui.search;

import android.content.Intent;

import com.iflytek.ui.BaseFragmentActivity;
import com.iflytek.ui.fragment.BaseFragment;

/**
 * The search screen: hosts TextSearchLabelFragment (search box, hot words, suggestions,
 * history). The bundle under SETRINGTONE_SEARCHKEY, if any, becomes the fragment's arguments
 * (e.g. the search for a ring to set: TextSearchLabelFragment.KEY_IS_FROM_SET_RINGTINE_SEARCH,
 * KEY_SETTYPE, the contact).
 */
public class TextSearchActivity extends BaseFragmentActivity {

	public static final String SETRINGTONE_SEARCHKEY = "setringtone_searchkey";

	@Override
	protected BaseFragment getFragment(Intent intent) {
		TextSearchLabelFragment fragment = new TextSearchLabelFragment();
		if (intent != null) {
			fragment.setArguments(intent.getBundleExtra(SETRINGTONE_SEARCHKEY));
		}
		return fragment;
	}
}
