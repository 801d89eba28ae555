/*
 * Base activity with a fixed title bar (back button, title, right button) above a content area
 * that subclasses fill. It also runs one progress dialog tied to the current network request. The
 * dialog's show is deferred while the activity is paused, and the request is cancelled on back or
 * timeout. HTTP callbacks are moved to the UI thread. Failures dismiss the dialog and toast, while
 * successes go to onRequestSuccess.
 */
package com.iflytek.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.control.CustomProgressDialog;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.utility.ActivityHelper;
import com.iflytek.utility.ThirdPartySdkBridge;
import com.iflytek.voiceshow.R;

public class CustomBaseActivity extends AnimationActivity implements DialogInterface.OnCancelListener,
        CustomProgressDialog.OnTimeoutListener, HttpRequestListener {

    /**
     * The container that inflateContent and addContentView add into. It is set in onCreate, so
     * those calls work only after that.
     */
    private RelativeLayout contentLayout = null;

    private LayoutInflater inflater = null;

    /**
     * 标题
     */
    protected TextView titleView = null;
    /*
     * 右边的按钮
     */
    private TextView rightButton;

    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * Starts true, so a dialog requested before the first pause shows at once.
     */
    private boolean resumed = true;

    /**
     * Set when a dialog is made while paused. onResume then shows it and clears the flag.
     */
    private boolean pendingShowDialog = false;

    /**
     * 网络请求处理对象
     */
    protected AbstractHttpRequest requestHandle = null;
    
    /**
     * 进度条
     */
    private CustomProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.setupActivity(this);
        // The shell layout and both title listeners are set around super.onCreate. The back button
        // is wired before it, the right button after.
        setContentView(R.layout.menuact_baselayout);
        contentLayout = (RelativeLayout) findViewById(R.id.menuact_content);
        inflater = LayoutInflater.from(this);
        /*****
         * title
         */
        titleView = (TextView) findViewById(R.id.menu_act_title);
        /*****
         * 返回按钮
         */
        backButton = (ImageView) findViewById(R.id.title_goback);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        
        super.onCreate(savedInstanceState);
        rightButton = (TextView) findViewById(R.id.right_btn);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightButtonClick();
            }
        });
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
        ThirdPartySdkBridge.pauseStatistics(this);
    }

    @Override
    protected void onResume() {
        resumed = true;
        // Shows a dialog that was requested while paused, before the superclass resume runs.
        if (pendingShowDialog && progressDialog != null) {
            progressDialog.show();
            pendingShowDialog = false;
        }
        super.onResume();
        ThirdPartySdkBridge.resumeStatistics(this);
    }
    
    protected void inflateContent(int layout) {
        addContentView(inflater.inflate(layout, null));
    }
    
    protected void addContentView(View view) {
        contentLayout.addView(view);
    }

    protected void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * 显示进度条
     */
    protected void showProgressDialog(int what, boolean cancleable) {
        // Returns early only when the current dialog is showing. One that exists but has not yet
        // shown is replaced by a new one.
        if (progressDialog != null && (progressDialog == null || progressDialog.isShowing())) {
            return;
        }
        pendingShowDialog = true;   // 待显示
        progressDialog = new CustomProgressDialog(this, what);
        progressDialog.setCancelable(cancleable);   // 使可点击返回退出
        progressDialog.setOnCancelListener(this);
        progressDialog.setOnTimeoutListener(this);
        
        // While paused the dialog stays pending, and onResume shows it.
        if (resumed) {
            progressDialog.show();
            pendingShowDialog = false;
        }
    }

    /**
     * 取消进度条
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onTimeout(CustomProgressDialog dialog, int requestType) {
        if (dialog != null) {
            // Cancelling the dialog also runs onCancel, since this activity is its cancel
            // listener, so the request is cancelled there too.
            dialog.cancel();
        }

        // The handle is cleared only when the timed-out dialog is the current one. The toast
        // appears for any dialog.
        if (progressDialog == dialog) {
            //取消这次请求
            if (requestHandle != null) {
                requestHandle.cancel();
                requestHandle = null;
            }
        }

        toast(R.string.network_timeout);
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        // Back or a timeout cancels the current request but leaves the activity open, unlike a
        // subclass that overrides this.
        cancelRequest();
    }

    /**
     * 可以在这里进行, 或在其他界面 对网络请求进行取消处理
     */
    protected void cancelRequest() {
        // 取消这个请求（非显示的取消）
        if (requestHandle != null) {
            requestHandle.cancel();
            requestHandle = null;
        }
    }
    
    @Override
    public void onHttpRequestCompleted(final BaseResult result, final int requestId) {
        // Called possibly off the UI thread, so every branch posts to runOnUiThread. The success
        // branch leaves the progress dialog open.
        if (result != null) {
            if (!result.requestSuccess()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // A failure with a request id of zero or less dismisses the dialog without
                        // a message.
                        if (requestId > 0) {
                            toast(result.getReturnDesc());
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRequestSuccess(result, requestId);
                    }
                });
            }
        } else {
            // A null result is treated like a network error.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    toast(R.string.network_exception_retry_later);
                }
            });
        }
    }
    
    @Override
    public void onHttpRequestError(int requestId, int errorId, String errorDesc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                toast(R.string.network_exception_retry_later);
            }
        });
    }

    /**
     * 接口请求成功后
     * <p>Called back by {@link #onHttpRequestCompleted(BaseResult, int)} when request was success.
     * @param result {@link BaseResult}
     * @param requestType 请求类型
     */
    protected void onRequestSuccess(BaseResult result, int requestType) {
        // Default is nothing, leave it for override
    }
    
    public void goBack() {
        finish();
    }

    /**
     * 设置右侧标题的visible
     */
    public void setRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    /**
     * 右侧标题点击
     */
    public void onRightButtonClick() {
        // do nothing,子类使用
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();

        // 修改字体不跟随系统的变化而变化
        Configuration config = new Configuration();
        // Runs on every call and replaces the whole configuration with defaults, not only the font
        // scale.
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
