/*
 * Hosts a ring-selection screen inside the shared title-bar activity. getFragment turns the
 * launching intent's "type" and "contact" extras into the fragment's arguments. onActivityResult
 * relays a successful child result for request 101 back to this activity's caller and then closes.
 * Resume and pause bracket page statistics.
 */
package com.iflytek.ui.setring;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.ui.BaseTitleFragmentActivity;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.viewentity.SelectRingViewEntity;
import com.iflytek.utility.ContactInfo;

/**
 * 铃声选择 Activity
 */
public class SelectRingActivity extends BaseTitleFragmentActivity {
    /**
     * Selection type read from the "type" extra; it is -1 when the extra is absent, and
     * getFragment then returns null.
     */
    private int mType = -1;
    private ContactInfo mContact = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClickBack() {
        super.onClickBack();
    }

    @Override
    public String getMenuTitle() {
        // The cast assumes the fragment's title is a String rather than some other CharSequence.
        return (String) mFragment.getTitle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a canceled or other result leaves this screen open.
        if (resultCode == -1) {
            switch (requestCode) {
                case 101:
                    if (data != null) {
                        // The child's intent is passed on unchanged, so the caller receives the
                        // same extras.
                        setResult(-1, data);
                        finish();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected BaseFragment getFragment(Intent intent) {
        mType = intent.getIntExtra("type", -1);
        mContact = (ContactInfo) intent.getSerializableExtra("contact");
        SelectRingViewEntity fragment = null;
        // Only types 0 to 3 get a fragment; any other value, including the missing-extra default
        // -1, leaves fragment null.
        switch (mType) {
            case 0:
            case 1:
            case 2:
            case 3:
                String tagLoc = intent.getStringExtra("tag_loc");
                fragment = new SelectRingViewEntity();
                Bundle bundle = new Bundle();
                bundle.putInt("type", mType);
                bundle.putSerializable("contact", mContact);
                fragment.setArguments(bundle);
                break;
            default:
                break;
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
