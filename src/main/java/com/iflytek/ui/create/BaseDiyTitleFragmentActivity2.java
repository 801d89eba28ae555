/*
 * Base for fragment screens whose title area is a custom header view placed in a FrameLayout from
 * diy_fragment_title_activity2.
 */
package com.iflytek.ui.create;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.iflytek.ui.BaseFragmentActivity;
import com.iflytek.voiceshow.R;

public abstract class BaseDiyTitleFragmentActivity2 extends BaseFragmentActivity implements View.OnClickListener {
    private FrameLayout mTitleContainer;
    private View mHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleContainer = (FrameLayout) findViewById(R.id.title_layout);
        // The header is installed only if setmHeaderFragment was called before onCreate; a later
        // call just stores the view. It fills the container, since -1 is MATCH_PARENT.
        if (mHeaderView != null) {
            mTitleContainer.removeAllViews();
            mTitleContainer.addView(mHeaderView, -1, -1);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.diy_fragment_title_activity2;
    }

    public void setmHeaderFragment(View headerView) {
        this.mHeaderView = headerView;
    }

    @Override
    public void onClick(View v){
    }
}
