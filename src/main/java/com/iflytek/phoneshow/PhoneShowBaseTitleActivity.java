package com.iflytek.phoneshow;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.phresanduser.R;

/**
 * Base of the phone-show screens: a title bar (back, title, optional right button) above the
 * screen's own content. mLoc / mLocN are the screen's statistics location and name; mLoc starts
 * as the caller's "Key_loc" followed by getCurLoc().
 */
public abstract class PhoneShowBaseTitleActivity extends Activity implements View.OnClickListener {
    protected String mLoc;
    protected String mLocN;

    private View mBackBtn;
    private View mRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.psres_base_title);
        String callerLoc = getIntent().getStringExtra("Key_loc");
        mLoc = TextUtils.isEmpty(callerLoc) ? getCurLoc() : callerLoc + "|" + getCurLoc();
        mLocN = getActivtyTitle();

        mBackBtn = findViewById(R.id.ps_title_back);
        mBackBtn.setOnClickListener(this);
        mRightBtn = findViewById(R.id.ps_title_right);
        mRightBtn.setOnClickListener(this);
        mRightBtn.setVisibility(isRightVisible() ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.ps_title_text)).setText(getActivtyTitle());
        ((FrameLayout) findViewById(R.id.ps_title_content)).addView(getContentView(),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View v) {
        if (v == mBackBtn) {
            finish();
        } else if (v == mRightBtn) {
            onClickRightBtn();
        }
    }

    protected abstract String getActivtyTitle();

    protected abstract View getContentView();

    protected abstract boolean isRightVisible();

    protected abstract void onClickRightBtn();

    /** This screen's own part of the statistics location. */
    protected abstract String getCurLoc();
}
