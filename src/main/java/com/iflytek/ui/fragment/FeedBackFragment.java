/*
 * Feedback form: the contact field is filled from the logged-in config or from PhoneShowAPI, and
 * the content field is filtered. Submitting sends a UserAdviceRequest through RequestDispatcher
 * while a wait dialog shows. A success reply closes the activity, a failure reply or network error
 * shows a toast, and onDestroy cancels any pending request.
 */
package com.iflytek.ui.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.control.CustomProgressDialog;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.useradvice.UserAdviceRequest;
import com.iflytek.phoneshow.api.PhoneShowAPI;
import com.iflytek.ui.SessionManager;
import com.iflytek.utility.ActivityUtils;
import com.iflytek.utility.InputTextFilter;
import com.iflytek.utility.ViewHelper;
import com.iflytek.voiceshow.R;

public class FeedBackFragment extends BaseFragment implements
        View.OnClickListener, HttpRequestListener {
    private ImageView mGobackIV;
    private View mCommit;
    private EditText mAddressText;
    private EditText mFeedContent;
    private CustomProgressDialog mWaitDlg = null;
    protected TextView mTitleTv = null;

    /**
     * Handle of the pending submit, kept so cancelRequest can cancel it when the fragment is
     * destroyed.
     */
    private AbstractHttpRequest mRequestHandler = null;
    /**
     * Pattern handed to the content field's InputTextFilter.
     */
    private static final String WORKNAME_REGX = "[^[\\u4E00-\\u9FA5][a-zA-Z0-9][\\-]._。？！，,.?!:;+-~@#%*&、：；‘’“”\"\"''()（）<>《》]|[\\\\]|[\\/]";

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parentView,
            Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(mActivity).inflate(
                R.layout.feedback, null);
        mTitleTv = (TextView) rootView.findViewById(R.id.menu_act_title);
        mTitleTv.setText(R.string.feedback);
        mGobackIV = (ImageView) rootView.findViewById(R.id.title_goback);
        mGobackIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        mAddressText = (EditText) rootView.findViewById(R.id.editfeedbackaddress);
        mFeedContent = (EditText) rootView.findViewById(R.id.editfeedbackcontent);
        // The hint text is formatted with a second string resource inserted into it.
        String hintContent = String.format(getString(R.string.feedback_edit_hint),getString(R.string.open_kuyin_server_weixin));
        mFeedContent.setHint(hintContent);
        ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
        InputTextFilter filter = new InputTextFilter(mActivity);
        // Content is capped at 100 characters, and the filter shows no tip when it alters input.
        filter.setMaxLength(100);
        filter.setRegex(WORKNAME_REGX);
        filter.setTipEnabled(false);
        mFeedContent.requestFocus();
        mFeedContent.setFilters(new InputFilter[]{filter});
        mCommit = rootView.findViewById(R.id.feedbackcommit);
        mCommit.setOnClickListener(this);

        // Logged-in users get their configured caller as the contact. Otherwise the PhoneShowAPI
        // caller is used when there is one, and the field stays blank when there is not.
        if (configInfo != null && configInfo.isLogin()) {
            mAddressText.setText(configInfo.getCaller());
        } else {
            if (PhoneShowAPI.getCaller(mActivity) != null) {
                mAddressText.setText(PhoneShowAPI.getCaller(mActivity));
            }
        }
        // The content field takes focus, but the soft keyboard is hidden, so it opens only when
        // the user taps.
        ActivityUtils.hideSoftKeyboard(mActivity);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == mCommit) {
            commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequest();
    }

    private void cancelRequest() {
        if (mRequestHandler != null) {
            mRequestHandler.cancel();
            mRequestHandler = null;
        }
    }

    /**
     * Content that is empty or only whitespace sends nothing and refocuses the content field.
     * Otherwise the request is sent with an empty title and type "0", and the contact text is sent
     * as typed.
     */
    private void commit() {
        String caler = mAddressText.getText().toString();
        String content = mFeedContent.getText().toString();
        UserAdviceRequest request = new UserAdviceRequest();
        if (!content.trim().equals("")) {
            request.setTitle("");
            request.setType("0");
            request.setContent(content);
            request.setContact(caler);
            mRequestHandler = RequestDispatcher.sendRequestWithContext(request, this, request.getPostContent(), mActivity);
            showWaitDlg();
        } else {
            if (content.trim().equals("")) {
                ViewHelper.focusView(mFeedContent);
            }
        }
    }

    @Override
    public void onHttpRequestCompleted(final BaseResult result,
            final int requestTypeId) {
        // The wait dialog is dismissed before the result is handled on the UI thread.
        dismissWaitDlg();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (result.requestSuccess()) {
                    // Any success closes the activity; the success toast appears only for request
                    // type 107.
                    if (requestTypeId == 107) {
                        toast(R.string.commitsuccess);
                    }
                    mActivity.finish();
                } else if (result.requestFailed()) {
                    toast(result.getReturnDesc());
                }
            }
        });
    }

    @Override
    public void onHttpRequestError(int requestTypeId, int statusCode,
            String msg) {
        // Every network error gives the same retry toast, whatever the status code or message.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissWaitDlg();
                toast(R.string.network_exception_retry_later);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with flowerCollectorPageEnd in onPause, so each visible span is reported as one
        // page visit.
        flowerCollectorPageStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        flowerCollectorPageEnd();
    }

    /**
     * A new dialog is made when there is none or the old one is no longer showing; one that is
     * still showing is reused. msgRes 0 comes from the shorter overloads.
     */
    protected void showWaitDlg(int msgRes, boolean cancelable) {
        if (mWaitDlg == null) {
            mWaitDlg = new CustomProgressDialog(mActivity, msgRes);
            mWaitDlg.setCancelable(cancelable);
            mWaitDlg.setOnCancelListener(this);
            mWaitDlg.setOnTimeoutListener(this);
        } else if (mWaitDlg != null && !mWaitDlg.isShowing()) {
            mWaitDlg = new CustomProgressDialog(mActivity, msgRes);
            mWaitDlg.setCancelable(cancelable);
            mWaitDlg.setOnCancelListener(this);
            mWaitDlg.setOnTimeoutListener(this);
        }
        mWaitDlg.show();
    }

    protected void showWaitDlg() {
        // Defaults to a dialog the user can cancel.
        showWaitDlg(true);
    }

    protected void showWaitDlg(boolean cancelable) {
        showWaitDlg(0, cancelable);
    }

    protected void dismissWaitDlg() {
        if (mWaitDlg != null) {
            mWaitDlg.dismiss();
            // Nulled so the next showWaitDlg builds a fresh dialog.
            mWaitDlg = null;
        }
    }

}
