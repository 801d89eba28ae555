package com.iflytek.ui.search;

import android.content.Intent;
import android.os.Bundle;

/**
 * Search results for a ring to set (started by TextSearchLabelFragment when it searches for a
 * setting): the same result list as SearchResultActivity, fed from the bundle
 * "search_result_for_setting_bundle" (search key, where the key came from, setting type,
 * contact).
 */
public class SearchResultForSettingActivity extends SearchResultActivity {

	public static final String KEY_BUNDLE = "search_result_for_setting_bundle";

	@Override
	protected Bundle getResultArguments(Intent intent) {
		Bundle bundle = intent == null ? null : intent.getBundleExtra(KEY_BUNDLE);
		if (bundle == null) {
			return null;
		}
		Bundle args = new Bundle(bundle);
		args.putSerializable(KEY_SEARCH_KEY, bundle.getSerializable("search_result_key_searchkey"));
		args.putInt("from_type", bundle.getInt("search_result_key_from", 1));
		return args;
	}
}
