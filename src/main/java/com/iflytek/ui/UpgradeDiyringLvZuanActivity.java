/*
 * Hosts the fragment from UpgradeDiyringLvzuanEntity.getInstance and uses that fragment's title as
 * the menu title. It brackets each visible period with flowerCollectorPageStart in onResume and
 * flowerCollectorPageEnd in onPause.
 */
package com.iflytek.ui;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.viewentity.UpgradeDiyringLvzuanEntity;

public class UpgradeDiyringLvZuanActivity extends BaseTitleFragmentActivity {
	
	@Override
	protected BaseFragment getFragment(Intent intent) {
		return UpgradeDiyringLvzuanEntity.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getMenuTitle() {
		// The CharSequence from getTitle is cast to String, which fails for any other CharSequence
		// type.
		return (String) mFragment.getTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		flowerCollectorPageStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		flowerCollectorPageEnd();
	}

}
