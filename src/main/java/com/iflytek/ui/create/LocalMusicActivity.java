/*
 * Hosts LocalMusicFragment for choosing a song, under the select-song title. The right button
 * starts hidden with a transparent background and the text "下一步", and its clicks are passed to the
 * fragment's onClickRightBtn.
 */
package com.iflytek.ui.create;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.voiceshow.R;

public class LocalMusicActivity extends BaseDiyTitleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightBtnVisible(false);
        mRightBtn.setBackgroundResource(R.drawable.transparent_background);
        mRightBtn.setText("下一步");
    }

    @Override
    protected BaseFragment getFragment(Intent intent) {
        // The fragment is given an empty arguments bundle, so it gets no values from the intent.
        LocalMusicFragment fragment = new LocalMusicFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getMenuTitle() {
        return getString(R.string.create_work_select_song);
    }

    @Override
    public void onClickRightBtn() {
        ((LocalMusicFragment) mFragment).onClickRightBtn();
    }
}
