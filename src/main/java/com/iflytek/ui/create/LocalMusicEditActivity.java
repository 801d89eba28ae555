/*
 * Hosts LocalMusicEditFragment under the music-edit title and routes both back paths through it.
 * The title back button and the system back key first call showExitDialog, and the activity only
 * closes when that returns false. If AppConfig enables the back-to-home-page option, the fragment
 * also gets this activity as its back listener, and onMyBackClick then finishes the activity.
 */
package com.iflytek.ui.create;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.config.AppConfig;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.voiceshow.R;

public class LocalMusicEditActivity extends BaseDiyTitleFragmentActivity implements LocalMusicEditFragment.OnBackListener {

    private LocalMusicEditFragment localMusicEditFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRightBtn.setText("");
    }

    @Override
    protected BaseFragment getFragment(Intent intent) {
        // Kept in a field because the back handlers call showExitDialog on this same instance.
        localMusicEditFragment = new LocalMusicEditFragment();
        if (AppConfig.getInstance(this).isEditActivityBackToHomePage()) {
            localMusicEditFragment.setOnBackClickListener(this);
        }
        return localMusicEditFragment;
    }

    @Override
    public String getMenuTitle() {
        return getString(R.string.music_edit);
    }

    @Override
    public void onClickRightBtn() {

    }

    @Override
    public void onClickBack() {
        // A true result keeps the activity open, and a false one finishes it right away.
        if (!localMusicEditFragment.showExitDialog()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!localMusicEditFragment.showExitDialog()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onMyBackClick() {
        finish();
    }
}
