/*
 * Handles the title bar of an AnimationActivity. The constructor finds the back view and the title
 * content area inside the given view and registers itself on both. Back finishes the activity, and
 * tapping the title content opens TextSearchActivity with the source and tag location bundled.
 */
package com.iflytek.ui.title;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.search.TextSearchActivity;
import com.iflytek.voiceshow.R;

/**
 * 标题栏点击事件处理类（返回与搜索）
 */
public class TitleClickListener implements View.OnClickListener {
    private AnimationActivity mActivity;
    private BaseFragment mFragment;

    /**
     * Search source; it stays null until setPsrc is called, and the search bundle then carries
     * null.
     */
    private String mPsrc;
    private String mTagLoc;

    private View mBackView;
    private View mContentView;
    public TitleClickListener(AnimationActivity activity, BaseFragment fragment, View contentView,
            String tagLoc) {
        mActivity = activity;
        mFragment = fragment;
        mTagLoc = tagLoc;

        // contentView must contain both go_back and title_content_layout, or the
        // setOnClickListener calls throw a NullPointerException.
        mBackView = contentView.findViewById(R.id.go_back);
        mBackView.setOnClickListener(this);
        mContentView = contentView.findViewById(R.id.title_content_layout);
        mContentView.setOnClickListener(this);
    }

    public void setPsrc(String psrc) {
        this.mPsrc = psrc;
    }

    @Override
    public void onClick(View v) {
        if (v == mBackView) {
            mActivity.finish();
        } else if (v == mContentView) {
            startSearch();
        }
    }

    private void startSearch() {
        if (mFragment != null) {
        }
        Intent intent = new Intent(mActivity, TextSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key_psrc", mPsrc);
        bundle.putString("tag_loc", mTagLoc);
        // Both values travel in one nested bundle under SETRINGTONE_SEARCHKEY, not as top-level
        // extras.
        intent.putExtra(TextSearchActivity.SETRINGTONE_SEARCHKEY, bundle);

        mActivity.startActivity(intent, R.anim.push_down_in, R.anim.push_up_out);
    }
}
