/*
 * Shows a contact picker for assigning a special ring. onCreate inflates a title layout, builds a
 * SetSpecialRingViewEntity from the intent's ring name, path, self-made flag and contact list, and
 * places its view below the title bar. If those extras are incomplete, the activity finishes
 * instead. Each resume starts a contact fetch behind a wait dialog, which is dismissed on the UI
 * thread when the full list arrives. Resume and pause also bracket page and third-party
 * statistics.
 */
package com.iflytek.ui.setring;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.viewentity.SetSpecialRingViewEntity;
import com.iflytek.utility.ActivityHelper;
import com.iflytek.utility.ContactFetcher;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.ContactListHelper;
import com.iflytek.utility.SingleNumContactInfo;
import com.iflytek.utility.ThirdPartySdkBridge;
import com.iflytek.voiceshow.R;

import java.util.List;

/**
 * 联系人选择
 * 
 * @category 设置特殊铃声Activity
 */

public class SetSpecialRingActivity extends AnimationActivity implements View.OnClickListener {

    private RelativeLayout             mRootLayout;

    private View                       mContentView;

    private ImageView                  mBackButton;

    private TextView                   mTitleView;

    private ContactFetcher             mContactFetcher;

    private SetSpecialRingViewEntity   mViewEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so it runs ahead of the base class's creation work.
        ActivityHelper.onPreCreate(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.title_layout);

        mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        // Looks up views from title_layout, so it must follow setContentView.
        initViews();

        mViewEntity = createViewEntity();
        // A null entity means required extras were missing; finishing leaves the root layout
        // without content.
        if (mViewEntity == null) {
            finish();
        } else {
            mContentView = mViewEntity.getView();

            addContentView(mContentView);

        }
    }

    private void initViews() {
        mBackButton = (ImageView) findViewById(R.id.mp_back);
        mTitleView = (TextView) findViewById(R.id.mp_title);
        mTitleView.setText("请选择联系人");

        mBackButton.setOnClickListener(this);
    }

    private void addContentView(View contentView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Anchoring below mp_title_layout keeps the entity's full-size view from covering the
        // title bar.
        params.addRule(RelativeLayout.BELOW, R.id.mp_title_layout);
        mRootLayout.addView(contentView, params);
    }

    private SetSpecialRingViewEntity createViewEntity() {
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String path = intent.getStringExtra("path");
        boolean selfMake = intent.getBooleanExtra("self_make", false);
        SetSpecialRingViewEntity viewEntity = null;

        ContactListHelper helper = (ContactListHelper) intent
                .getSerializableExtra("contacts");
        // A missing contacts helper, name or path, or an empty contact list, yields null;
        // self_make defaults to false and never blocks creation.
        if (helper == null) {
            return viewEntity;
        }
        List<ContactInfo> contacts = helper.mList;
        if (name == null || path == null || contacts == null || contacts.isEmpty()) {
            return viewEntity;
        }

        viewEntity = new SetSpecialRingViewEntity(this, getApplication(), this,
                name, path, contacts, selfMake);
        return viewEntity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchContacts();
        flowerCollectorPageStart();
        ThirdPartySdkBridge.resumeStatistics(this);
    }

    private void fetchContacts() {
            // A fresh fetcher is created on every resume, so returning to this screen fetches
            // contacts again.
            mContactFetcher = new ContactFetcher();
            mContactFetcher.fetchContacts(this, false, new ContactFetcher.ContactFetcherListener() {
                @Override
                public void onFetcherSingleNubContactsComplete(
                        List<SingleNumContactInfo> singleNumContactList) {
                }

                @Override
                public void onFetcherContactsComplete(List<ContactInfo> contactInfolist) {

                    // Dismissal goes through runOnUiThread so it runs on the main thread whatever
                    // thread delivers the callback.
                    SetSpecialRingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissWaitDialog();
                        }

                    });

                }
            });

        // Shows a cancelable dialog with -1 as length and id, once the fetch has been started.
        showWaitDialog(-1, true, -1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        flowerCollectorPageEnd();
        ThirdPartySdkBridge.pauseStatistics(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Only the back button registers this listener, and it simply closes the screen.
        if (view == mBackButton) {
            finish();
        }

    }
}
