package com.iflytek.ui.search;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.http.protocol.querysearchmatchword.SearchKey;
import com.iflytek.ui.BaseFragmentActivity;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.viewentity.SearchResultViewEntity;

/**
 * The search result screen: hosts SearchResultViewEntity with the intent's extras as its
 * arguments ("search_key": the SearchKey, "from_type"). Without a search key it closes.
 */
public class SearchResultActivity extends BaseFragmentActivity {

	public static final String KEY_SEARCH_KEY = "search_key";

	@Override
	protected BaseFragment getFragment(Intent intent) {
		Bundle args = getResultArguments(intent);
		if (args == null || !(args.getSerializable(KEY_SEARCH_KEY) instanceof SearchKey)) {
			finish();
			return null;
		}
		SearchResultViewEntity fragment = new SearchResultViewEntity();
		fragment.setArguments(args);
		return fragment;
	}

	/** The arguments of the result list. */
	protected Bundle getResultArguments(Intent intent) {
		return intent == null ? null : intent.getExtras();
	}
}
