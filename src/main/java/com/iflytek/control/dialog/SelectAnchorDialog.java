/*
 * Collects a name the user hopes to see added and submits it as a user-advice request tagged with
 * mType, where "1" and "2" choose the hint and the success text. The OK label turns from grey to
 * the accent color while the field holds non-blank text. Pressing OK with a name queues a
 * SaveUserAdviceRequest on the dialog's own Volley queue and shows a cancelable wait dialog with a
 * 30 s timeout. Cancel and timeout both cancel tag 241, and onVolleyResponse dismisses the wait
 * dialog, then either closes this dialog with a success toast or shows an error.
 */
package com.iflytek.control.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.http.protocol.saveuseradvices.SaveUserAdviceRequest;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.InputTextFilter;
import com.iflytek.utility.ViewHelper;
import com.iflytek.voiceshow.R;

/**
 * 期待明星、配音师对话框
 * 
 */
@SuppressLint("InflateParams")
public class SelectAnchorDialog extends Dialog implements TextWatcher,
        View.OnClickListener, RequestBridge.RequestCallback,
        CustomProgressDialog.OnTimeoutListener {

    private TextView mOkView;
    private TextView mCancelView;
    private EditText mAnchorNameET;
    private String mType;
    /**
     * Accent color, used for the cancel label and for the OK label once there is text.
     */
    private int mOkColor = Color.parseColor("#eb50a2");
    private Context mContext;
    /**
     * Started in onStart and stopped in onStop, so dispatch follows the dialog's lifecycle.
     */
    protected RequestQueue mRequestQueue = Volley.newRequestQueue(MyApplication.getInstance());
    protected CustomProgressDialog mWaitDlg;

    public SelectAnchorDialog(Context context, String type) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        mContext = context;
        mType = type;
        createDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mRequestQueue.start();
    }

    @Override
    protected void onStop() {
        mRequestQueue.stop();
        super.onStop();
    }

    /**
     * Builds the views, caps input at 100 characters and chooses the hint from mType. Other types
     * keep the layout's own hint.
     */
    private void createDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.select_anchor_layout, null);
        mOkView = (TextView) contentView.findViewById(R.id.dlg_ok);
        mOkView.setText(R.string.tell_kuyin);
        // Starts grey because the field is empty; afterTextChanged changes it from then on.
        mOkView.setTextColor(Color.parseColor("#c4c4c4"));
        mCancelView = (TextView) contentView.findViewById(R.id.dlg_cancel);
        mCancelView.setTextColor(mOkColor);
        mAnchorNameET = (EditText) contentView
                .findViewById(R.id.edit_anchor_name);
        InputTextFilter workFilter = new InputTextFilter(mContext);
        workFilter.setPattern("");
        workFilter.setMaxLength(100);
        mAnchorNameET.setFilters(new InputFilter[] { workFilter });
        mAnchorNameET.addTextChangedListener(this);

        mOkView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
        
        if ("1".equals(mType)) {
            mAnchorNameET.setHint(R.string.select_anchor_hint);
        } else if ("2".equals(mType)) {
            mAnchorNameET.setHint(R.string.select_voicer_hint);
        }
        this.setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        if (v == mCancelView) {
            dismiss();
        } else if (v == mOkView) {
            adviceAboutAnchor();
        }
    }

    /**
     * The grey OK label can still be clicked, so this blank check is what stops empty submissions.
     * The request is queued before the wait dialog appears.
     */
    private void adviceAboutAnchor() {
        String name = mAnchorNameET.getText().toString();

        if (StringUtils.isBlank(name)) {
            ViewHelper.showError(mAnchorNameET);
            toast(R.string.expect_nothing_hint);
            return;
        }
        SaveUserAdviceRequest request = new SaveUserAdviceRequest(
                name, mType);
        mRequestQueue.add(RequestBridge.createRequest(request,
                this));
        showWaitDialog(true, 30 * 1000, request.getRequestTypeId());
    }

    /**
     * Dismisses any earlier wait dialog first so only one is tracked. Both its cancel path and its
     * timeout cancel tag 241.
     */
    protected void showWaitDialog(boolean isCancable, int timeout, int dialodId) {
        dismissWaitDialog();
        mWaitDlg = new CustomProgressDialog(mContext);
        mWaitDlg.setDialogId(dialodId);
        mWaitDlg.setCancelable(isCancable);
        mWaitDlg.setTimeout(timeout);
        mWaitDlg.setOnCancelListener(new WaittingCancelListener());
        mWaitDlg.setOnTimeoutListener(this);
        mWaitDlg.show();
    }

    protected void dismissWaitDialog() {
        if (mWaitDlg != null) {
            mWaitDlg.dismiss();
            mWaitDlg = null;
        }
    }

    @Override
    public void onTimeout(CustomProgressDialog dlg, int timeoutMs) {
        dismissWaitDialog();
        toast(mContext.getString(R.string.network_timeout));
        // 241: 用户建议请求
        mRequestQueue.cancelAll(241);
    }

    private void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG)
                .show();
    }
    
    private void toast(int msgId) {
        Toast.makeText(mContext, mContext.getResources().getString(msgId),
                Toast.LENGTH_LONG).show();
    }
    
    // 请求回调处理
    @Override
    public void onVolleyResponse(BaseResult result, int requestType,
            boolean isApiError) {
        // No result or an API error shows the server text, or the retry message when result is
        // null. Success closes the dialog with the success message for the type, with the app name
        // filled in. Any other reply shows the server text and leaves the dialog open for another
        // try.
        dismissWaitDialog();

        if (result == null || isApiError) {
            if (result != null) {
                toast(result.getReturnDesc());
            } else {
                toast(mContext.getString(R.string.network_exception_retry_later));
            }
        } else if (result.requestSuccess()) {
            dismiss();
            if ("1".equals(mType)) {
                toast(String.format(mContext
                        .getString(R.string.expect_anchor_success), MyApplication
                        .getInstance().getString(R.string.app_name)));
            } else if ("2".equals(mType)) {
                toast(String.format(mContext
                        .getString(R.string.expect_voicer_success),
                        MyApplication.getInstance()
                                .getString(R.string.app_name)));
            }
        } else {
            toast(result.getReturnDesc());
        }
    }
    
    private class WaittingCancelListener implements OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(241);
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text counts as blank, so the label stays grey.
        if (StringUtils.isBlank(s.toString())) {
            mOkView.setTextColor(Color.parseColor("#c4c4c4"));
        } else {
            mOkView.setTextColor(mOkColor);
        }
    }
}
