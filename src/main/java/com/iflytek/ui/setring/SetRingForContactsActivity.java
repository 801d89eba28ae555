/*
 * Opens a title-bar activity whose fragment sets a ring for chosen contacts. The fragment receives
 * the launching intent's extras plus the default ring stored under "key_default_ring".
 */
package com.iflytek.ui.setring;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.ui.BaseTitleFragmentActivity;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.viewentity.SetRingForCantactsEntity;
import com.iflytek.utility.AudioInfo;

/**
 * 为指定联系人设置铃声Activity
 */
public class SetRingForContactsActivity extends BaseTitleFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getMenuTitle() {
        return (String) mFragment.getTitle();
    }

    @Override
    protected BaseFragment getFragment(Intent intent) {
        Intent iCurrent = getIntent();
        SetRingForCantactsEntity fragment = null;

        // With no launching intent the activity finishes and null is returned as the fragment.
        if (iCurrent == null) {
            this.finish();
        } else {
            AudioInfo detaultRing = (AudioInfo) iCurrent
                    .getSerializableExtra("key_default_ring");
            fragment = new SetRingForCantactsEntity();
            // All extras of the passed intent become the fragment's arguments, and the default
            // ring read from getIntent() is put back under the same key.
            Bundle args = intent.getExtras();
            args.putSerializable("key_default_ring", detaultRing);
            fragment.setArguments(args);
        }
        return fragment;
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
