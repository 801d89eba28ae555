/*
 * Hosts a Cordova web page under the phone-show title bar. startActivity packs the URL, title and
 * statistics location into the intent. onCreate lets CordovaActivity set up and then loads the
 * URL; CordovaActivity calls the overridden createViews when it builds its web view. The right
 * button opens FeedbackActivity and passes on the Key_loc this page was started with.
 */
package com.iflytek.phoneshow.cordova;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.phoneshow.feedback.FeedbackActivity;
import com.iflytek.phresanduser.R;

import org.apache.cordova.CordovaActivity;

/**
 * The phone-show module's H5 page (e.g. "问题和反馈") with the app's JS bridge: a title bar above
 * the Cordova web view; the bar's right button opens the feedback form.
 */
public class PhoneShowCordovaActivity extends CordovaActivity implements View.OnClickListener {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_LOC = "Key_loc";
    private static final String EXTRA_LOC_NAME = "Key_loc_name";

    private View mBackBtn;
    private View mFeedbackBtn;

    /**
     * All four values travel as intent extras; the title and URL are read back in createViews and
     * onCreate.
     */
    public static void startActivity(Context context, String url, String title, String loc, String locName) {
        Intent intent = new Intent(context, PhoneShowCordovaActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_LOC, loc);
        intent.putExtra(EXTRA_LOC_NAME, locName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    /** Puts the web view under the title bar instead of filling the screen. */
    @Override
    protected void createViews() {
        // Uses the same title layout as PhoneShowBaseTitleActivity. appView must already exist
        // here, because its view is added into the layout's content frame.
        setContentView(R.layout.psres_base_title);
        ((TextView) findViewById(R.id.ps_title_text)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        mBackBtn = findViewById(R.id.ps_title_back);
        mBackBtn.setOnClickListener(this);
        mFeedbackBtn = findViewById(R.id.ps_title_right);
        ((TextView) mFeedbackBtn).setText(R.string.psres_feedback_entry);
        mFeedbackBtn.setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.ps_title_content)).addView(appView.getView(),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Focus moves to the web view so it takes input first.
        appView.getView().requestFocusFromTouch();
    }

    @Override
    public void onClick(View v) {
        if (v == mBackBtn) {
            finish();
        } else if (v == mFeedbackBtn) {
            Intent intent = new Intent(this, FeedbackActivity.class);
            // Only the caller's location is passed on to the feedback form.
            intent.putExtra(EXTRA_LOC, getIntent().getStringExtra(EXTRA_LOC));
            startActivity(intent);
        }
    }
}
