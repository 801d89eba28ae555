package com.iflytek.ui.create;

import android.content.Intent;

import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.voiceshow.R;

/**
 * The record-with-voice-change screen: the title bar over RecordRingFragment. Leaving with an
 * unsaved recording asks first.
 */
public class RecordRingActivity extends BaseDiyTitleFragmentActivity {

    private RecordRingFragment mRecordFragment;

    @Override
    protected BaseFragment getFragment(Intent intent) {
        mRecordFragment = new RecordRingFragment();
        return mRecordFragment;
    }

    @Override
    public String getMenuTitle() {
        return getString(R.string.record_ring_title);
    }

    @Override
    public void onClickBack() {
        if (mRecordFragment == null || !mRecordFragment.showExitDialog()) {
            finish();
        }
    }
}
