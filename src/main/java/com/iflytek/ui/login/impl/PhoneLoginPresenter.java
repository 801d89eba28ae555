/*
 * Drives SMS login or account binding behind a LoginContract.LoginView in two steps. In step 1,
 * onSubmit sends an opt node query and an SMS code request together. Each callback sets one bit of
 * requestStatus, and checkBothRequestComplete moves to step 2 only when both bits are set: it may
 * generate a picture code, shows the code rows and starts a 60-second countdown ticked by
 * PresenterHandler on the main looper. In step 2, onSubmit checks the picture code locally and the
 * SMS code for presence, then logs in through LoginHelper or binds through AccountBinder. A
 * CustomProgressDialog with id 0 covers the code request and id 1 covers login or bind; its
 * timeout or cancel stops the matching task.
 */
package com.iflytek.ui.login.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.business.model.RingStatusCache;
import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.control.dialog.AskDialog;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.login.LoginResult;
import com.iflytek.http.protocol.q_opinfo.OptNodeV5;
import com.iflytek.stat.StatInfo;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.helper.HelperManager;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.ui.login.AccountBinder;
import com.iflytek.ui.login.LoginHelper;
import com.iflytek.ui.login.contract.LoginContract;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.ImageCodeGenerator;
import com.iflytek.voiceshow.R;

import java.lang.ref.WeakReference;

/**
 * One instance receives the model's result callbacks and the timeout and cancel events of every
 * progress dialog it opens.
 */
public class PhoneLoginPresenter implements DialogInterface.OnCancelListener, CustomProgressDialog.OnTimeoutListener,
        LoginContract.OptInfoListener, LoginContract.LoginPresenter {

    private final static String LOG_TAG = "PhoneLoginPresenterImpl";

    private LoginContract.LoginView view;
    private LoginContract.LoginResultListener loginListener;

    private Context context;

    /**
     * Built in the constructor with this presenter passed in; its results come back through
     * onOptInfoResult and onRandomCodeResult.
     */
    private LoginContract.PhoneLoginModel codeRequester;
    // 登录任务
    private LoginHelper loginTask;

    // 绑定任务
    private AccountBinder accountBindTask;

    private String phoneNumber;
    private String loginCode;
    private String imageCodeAnswer;
    /**
     * Sent with each bind. It starts as "1" and becomes "2" only when the user confirms the
     * AskDialog after a 2108 bind failure; nothing sets it back.
     */
    private String bindType = "1";

    // 进度对话框
    private CustomProgressDialog progressDialog;
    /**
     * 1 selects LoginHelper login and 2 selects AccountBinder binding; any other value makes
     * verifyAndLogin do nothing after its checks.
     */
    private int loginMode = 1;
    /**
     * onInput sets it back to 1 and checkBothRequestComplete sets it to 2; onSubmit uses it to
     * choose between requesting a code and verifying.
     */
    private int step = 1;// 流程进行的步骤编号 1：输入好手机号码 但是未获取验证码 2：输入两行框
    /**
     * Bit 0 is set when the opt node query finishes or is treated as done, and bit 1 when the SMS
     * request succeeds, so 3 means both. onInput clears it only for a changed number, and a
     * code-request timeout clears bit 1.
     */
    private int requestStatus = 0;// 请求的状态 第0位 0:未完成 1:已完成 表示请求运营节点 第1位 0:未完成 1:已完成 表示请求验证码
    private Bitmap imageCodeBitmap;
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Seconds left before the get-code button is usable again; it is reset to 60 before each new
     * request.
     */
    private int countdown = 60;

    /**
     * When false, checkBothRequestComplete keeps the current picture code; onInput sets it false
     * when resending to the same number.
     */
    private boolean needImageCode = true;// 是否需要重新生成验证码
    /**
     * False only when onRefresh resumes a request sent less than a minute ago, so no second "code
     * sent" toast appears.
     */
    private boolean showCodeSentToast = true;

    private ImageCodeGenerator imageCodeGenerator;

    private StatInfo statInfo;

    /**
     * Main-looper handler that carries the countdown tick, message 100; it is cleared on cancel
     * and before each reschedule.
     */
    private Handler handler;

    public PhoneLoginPresenter(Context context, LoginContract.LoginView view, LoginContract.LoginResultListener listener) {
        this.context = context;
        this.view = view;
        // The view gets this presenter at once, so its buttons can reach it as soon as it is
        // shown.
        this.view.setPresenter(this);
        this.loginListener = listener;
        // 创建model
        codeRequester = new PhoneLoginModelImpl(this);
        handler = new PresenterHandler(this);
    }

    @Override
    public void setLoginMode(int mode) {
        this.loginMode = mode;
    }

    @Override
    public void onRefresh() {
        // Prefills the view with the last typed number, or the account key if there is none, then
        // checks for a code sent to that same number within the last minute. Example: a code sent
        // 20 s ago gives countdown 60 - 20 = 40. Both request bits are then set and the flow jumps
        // to step 2 without a new request.
        String phone = MyApplication.getInstance().inputPhoneNumber;
        if (TextUtils.isEmpty(phone)) {
            phone = MyApplication.getInstance().getAccountKey();
        }

        view.showToast(phone);
        // 如果上次申请验证码距离现在小于1分钟，并且手机号码不变，不发送重新请求
        long time = System.currentTimeMillis() - MyApplication.getInstance().lastRandomCodeTime;
        String caller = MyApplication.getInstance().lastRandomCodeCaller;

        if (time < 60 * 1000 && !StringUtils.isBlank(caller) && caller.equalsIgnoreCase(phone)) {
            countdown = 60 - Math.round(time / 1000);
            updateCountdown();
            HelperManager.getInstance().refresh();
            requestStatus |= 1 << 1;
            requestStatus |= 1;
            showCodeSentToast = false;
            phoneNumber = phone;
            checkBothRequestComplete();
        } else {
            // Otherwise only the stat location is extended and a view stat is reported; nothing is
            // requested until the user submits.
            if (statInfo != null) {
                statInfo.loc += "|输入手机号框";
            }
            reportStat("33", "输入手机号框");
        }
    }

    @Override
    public void onSubmit(String phone, String imgCode, String smsCode) {
        // The number is stored app-wide so that onRefresh can restore it later. In step 1 both
        // requests go out under a 30-second progress dialog with id 0; in step 2 the typed codes
        // are verified.
        if (!isValidPhone(phone)) {
            Toast.makeText(context, R.string.please_input_correct_phonenum, Toast.LENGTH_LONG).show();
        } else {
            MyApplication.getInstance().inputPhoneNumber = phone;
            phoneNumber = phone;
            loginCode = smsCode;
            if (step == 1) {
                needImageCode = true;
                showCodeSentToast = true;
                countdown = 60;
                // The two requests run side by side; checkBothRequestComplete waits for both
                // results through the requestStatus bits.
                codeRequester.queryOptNode(phone);
                codeRequester.requestSmsCode(null, phone);
                showProgress(30000, true, 0);// 30秒超时
                reportStat("16", "输入手机号框");
            } else {
                verifyAndLogin(phone, imgCode, smsCode);
                reportStat("16", "输入验证码框");
            }
        }
    }

    // 校验验证码并且进行登录
    private void verifyAndLogin(String phone, String imgCode, String smsCode) {
        // A picture code is required only when one was generated, that is when imageCodeAnswer is
        // non-empty, and the comparison ignores case. Example: an answer of "aB3d" accepts "AB3D".
        if (!TextUtils.isEmpty(imageCodeAnswer)) {
            if (TextUtils.isEmpty(imgCode)) {
                showMessage(R.string.input_pic_random_code);
                return;
            } else if (!imageCodeAnswer.equalsIgnoreCase(imgCode)) {
                showMessage(R.string.input_correct_code);
                return;
            }
        }

        // Only the presence of an SMS code is checked here; it is passed on unchanged.
        if (null != smsCode && !"".equalsIgnoreCase(smsCode)) {
            final ConfigInfo info = SessionManager.getInstance().getConfigInfo();
            // Submitting the number that is already logged in is refused with a toast. The mask
            // keeps the first 3 and last 4 digits, so 13812345678 shows as 138****5678.
            if (info.isLogin() && phone.equals(info.getCaller())) {
                int len = 7;
                String tel = phone.substring(0, 3) + "****" + phone.substring(len);
                String msg = context.getString(R.string.login_with_the_same_phone_no, tel);
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            } else {
                if (loginMode == 1) {
                    loginTask = new LoginHelper();
                    loginTask.setUncheck(false);
                    loginTask.login(context, "1", phone, null,
                            null, smsCode, new PhoneLoginRequestListener());
                } else if (loginMode == 2) {
                    accountBindTask = new AccountBinder();

                    // Binds the entered number to the current user id with the typed SMS code and
                    // the current bindType; results arrive in a new AccountBindCallback.
                    accountBindTask.bindAccount(context, info.getUserId(), smsCode, "1",
                            phone, null /*verifyNo*/, null /*extra*/, bindType,
                            false /*showGoldNumTips*/, new AccountBindCallback());
                }
            }
        } else {
            showMessage(R.string.please_input_correct_randomcode);
        }
    }

    private void showMessage(int res) {
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel2() {
        // Frees the picture bitmap before the view closes.
        if (imageCodeBitmap != null && !imageCodeBitmap.isRecycled()) {
            imageCodeBitmap.recycle();
        }
        imageCodeBitmap = null;
        // Passing null removes every pending tick, so no countdown updates reach the closed view.
        handler.removeCallbacksAndMessages(null);
        reportStat("15", "登陆框");
    }

    @Override
    public void onInput(String phone) {
        // Resend path. A changed number restarts the whole step-1 flow through onSubmit with both
        // bits cleared. For the same number only the SMS code is requested again: bit 0 is set
        // because no new opt node query is sent, and needImageCode false keeps the current picture
        // code.
        if (!isValidPhone(phone)) {
            showMessage(R.string.please_input_correct_phonenum);
        } else {
            // 输入了手机号码，请求获取验证码
            step = 1; //流程步骤设为第一步
            countdown = 60;
            if (!phone.equals(phoneNumber)) {
                requestStatus = 0;
                onSubmit(phone, null, null);
            } else {
                needImageCode = false;
                showCodeSentToast = true;
                requestStatus |= 1;
                codeRequester.requestSmsCode(context, phone);
                showProgress(30000, true, 0);// 30秒超时
            }
            reportStat("501", "重新获取验证码");
        }
    }

    @Override
    public void onDestroy() {

        // Called when the view's change-picture controls are tapped. It regenerates the picture
        // code at the current number's complexity and shows it, which also clears the typed
        // answer.
        generateImageCode();
        view.showCaptcha(imageCodeBitmap);
        reportStat("501", "更换图形验证码");
    }

    @Override
    public void onOptInfoResult(boolean httpError, OptNodeV5 node) {
        // 请求运营节点回调
        AppLog.logError(LOG_TAG, "onRequestOptNodeComplete: http error:" + httpError + " has node:" + (node != null));
        // Marks the node query as done whether it failed or returned a node, so a failed query
        // does not hold back step 2. The node itself is read later from RingStatusCache in
        // generateImageCode.
        requestStatus |= 1;
        checkBothRequestComplete();
    }

    @Override
    public void onRandomCodeResult(final boolean success, final boolean httpError, final String message) {
        // 请求验证码的回调
        AppLog.logError(LOG_TAG, "onRequestRandomCodeComplete: success:" + success + " httpError:" + httpError);

        // The result is handled on the main looper through handler. On success the number and time
        // are recorded for the one-minute check in onRefresh.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    requestStatus |= 1 << 1;
                    MyApplication.getInstance().lastRandomCodeCaller = phoneNumber;
                    MyApplication.getInstance().lastRandomCodeTime = System.currentTimeMillis();
                    checkBothRequestComplete();
                } else {
                    // On failure the progress dialog closes and step stays as it was, so the next
                    // submit sends a new request.
                    dismissProgress();
                    if (TextUtils.isEmpty(message)) {
                        showMessage(R.string.get_random_code_failed);
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    // 检查运营节点和验证码请求的状态,如果两者都已经做到，就进行下一步流程
    private void checkBothRequestComplete() {
        // Bit test: requestStatus 3 passes, while 1 or 2 waits for the other callback. onRefresh
        // can also reach this without any request being sent.
        AppLog.logError(LOG_TAG, "checkBothRequestComplete: status:" + requestStatus);
        // 如果两个网络请求都返回了
        if ((requestStatus & 1) == 1 && (requestStatus >> 1 & 1) == 1) {
            if (needImageCode) {
                generateImageCode();
            } else {
                AppLog.logError(LOG_TAG, "checkBothRequestComplete: 不需要生成图形验证码");
            }
            // needImageCode is passed as the view's variable flag, which tells it to clear the
            // typed picture code because the image is new.
            view.showCaptchaState(imageCodeBitmap, needImageCode);
            if (showCodeSentToast) {// 显示验证码发送提示
                showMessage(R.string.get_randomcode_success);
            }
            step = 2;//表示流程进行到了第二步
            dismissProgress();
            // Starts the tick loop from the current countdown: 60 for a new request, or the
            // remainder worked out in onRefresh.
            updateCountdown();
            if (statInfo != null) {
                statInfo.loc += "|输入验证码框";
            }
            reportStat("33", "输入验证码框");
        }
    }

    // 生成图形验证码
    private void generateImageCode() {
        // The level comes from the node's mImgCode when that is all digits, and defaults to 3
        // otherwise. Level 0 turns picture codes off and clears both bitmap and answer, so
        // verifyAndLogin skips that check. The generator is built once with the first level used
        // and then reused.
        int pwLevel = 3;// 默认复杂度

        OptNodeV5 node = RingStatusCache.getInstance().getOptNode(phoneNumber);
        if (node == null) {
            AppLog.logError(LOG_TAG, "gainImgCode: 没有运营点信息 使用默认复杂度");
        } else {
            String psd = node.mImgCode;
            if (!TextUtils.isEmpty(psd) && TextUtils.isDigitsOnly(psd)) {
                pwLevel = Integer.valueOf(psd);
            } else {
                AppLog.logError(LOG_TAG, "gainImgCode: 复杂度开关为空 使用默认复杂度");
            }
        }
        // 如果需要显示图型验证码
        if (pwLevel >= 1) {
            if (imageWidth <= 0 || imageHeight <= 0) { // 计算图形验证码长宽
                // A 70 by 32 dp size is converted to pixels once and cached in the fields.
                imageWidth = DensityUtils.dipToPixels(70, MyApplication.getInstance());
                imageHeight = DensityUtils.dipToPixels(32, MyApplication.getInstance());
            }
            // 如果图形验证码不为空，先回收
            if (imageCodeBitmap != null && !imageCodeBitmap.isRecycled()) {
                // The previous bitmap is recycled before a new one is created.
                imageCodeBitmap.recycle();
            }
            // 生成图形验证码
            if (imageCodeGenerator == null) {
                imageCodeGenerator = new ImageCodeGenerator(pwLevel);
            }

            imageCodeBitmap = imageCodeGenerator.createBitmap(imageWidth, imageHeight);
            // 获取图形验证码答案
            imageCodeAnswer = imageCodeGenerator.getCode();
            AppLog.logError(LOG_TAG, "gainImgCode: 图形验证码已经生成：" + imageCodeAnswer + " 复杂度:" + pwLevel);
        } else {
            if (imageCodeBitmap != null && !imageCodeBitmap.isRecycled()) {
                imageCodeBitmap.recycle();
            }
            imageCodeBitmap = null;
            imageCodeAnswer = null;
            AppLog.logError(LOG_TAG, "gainImgCode: 不需要生成图形验证码");
        }
    }

    // 更新发送按钮状态
    private void updateCountdown() {
        // Pending ticks are removed first, so at most one is queued, and the next tick is
        // scheduled only while countdown is positive. The view gets every value. Example: 2 shows
        // "2", a tick gives 1, another gives 0, and no further tick is sent.
        handler.removeCallbacksAndMessages(null);
        if (countdown > 0) {
            handler.sendEmptyMessageDelayed(100, 1000);
        }
        view.showErrorRes(countdown);// 显示并更新倒计时
    }

    // 按钮倒计时刷新
    private void onCountdownTick() {
        countdown--;
        updateCountdown();
    }

    @Override
    public void onTimeout(CustomProgressDialog dialog, int id) {
        // Id 1 cancels the login task. Id 0 clears the SMS bit, runs the failure path of
        // onRandomCodeResult with a null message, which shows the code-failed toast, and cancels
        // the model request. The network-timeout toast is shown for every id.
        if (dialog != null) {
            dialog.cancel();
        }

        if (id == 1) {
            if (loginTask != null) {
                loginTask.cancel();
            }
        } else if (id == 0) {
            // 超时处理
            requestStatus &= ~(1 << 1);
            onRandomCodeResult(false, false, null);
            codeRequester.cancelRequest();
        }

        Toast.makeText(context, R.string.network_timeout, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // User cancel of the progress dialog: id 0 cancels the code request and id 1 the login
        // task, while requestStatus is left unchanged.
        if (progressDialog != null) {
            if (progressDialog.getDialogId() == 0) {
                codeRequester.cancelRequest();
            } else if (progressDialog.getDialogId() == 1) {
                if (loginTask != null)
                    loginTask.cancel();
            }
        }
    }

    // 电话号码合法性检测
    private boolean isValidPhone(String phone) {
        // Requires exactly 11 characters, all digits. Example: 13812345678 passes, 138-1234-5678
        // fails.
        return !TextUtils.isEmpty(phone) && phone.length() == 11 && TextUtils.isDigitsOnly(phone);
    }

    /**
     * 显示进度条
     */
    private void showProgress(int timeOut, boolean isCancelable, int id) {
        // A new dialog is created only when none is showing, so an overlapping call keeps the
        // current dialog along with its id and timeout.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new CustomProgressDialog(context, timeOut);
            progressDialog.setDialogId(id);
            progressDialog.setCancelable(isCancelable);
            progressDialog.setOnCancelListener(this);
            progressDialog.setOnTimeoutListener(this);
            progressDialog.show();
        }
    }

    /**
     * 取消进度条
     */
    private void dismissProgress() {
        // Setting the field to null lets the next showProgress create a fresh dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onStatInfo(StatInfo info) {
        if (info != null) {
            // Cloned, so the += on statInfo.loc elsewhere changes this copy's field and not the
            // caller's object.
            statInfo = (StatInfo) info.clone();
        }
    }

    // 上报统计
    private void reportStat(String action, String locName) {
        // Does nothing until onStatInfo has supplied a StatInfo.
        if (statInfo != null) {
            StatEventReporter.getInstance().reportNewStatWithExt(statInfo.loc, statInfo.locId,
                    statInfo.locName, statInfo.locType, locName, statInfo.objtype,
                    action, statInfo.pos, statInfo.ext);
        }
    }

    /**
     * Login callbacks for loginMode 1; a progress dialog with id 1 covers the request.
     */
    private class PhoneLoginRequestListener implements LoginHelper.LoginCallback {

        @Override
        public void onStart() {
            showProgress(CustomProgressDialog.getDefaultTimeout(), true, 1);
        }

        @Override
        public void onSuccess(LoginResult result, String loginMode) {
            dismissProgress();
            // Success closes both the progress dialog and the login dialog. The remembered number
            // is cleared so that onRefresh no longer prefills it.
            view.dismissLoading();
            if (loginListener != null) {
                loginListener.onLoginSuccess(PhoneLoginPresenter.this.loginMode);
            }
            MyApplication.getInstance().inputPhoneNumber = null;
        }

        @Override
        public void onFailed(LoginResult result) {
            dismissProgress();
            if (loginListener != null) {
                loginListener.onLoginFailed(PhoneLoginPresenter.this.loginMode, result.getReturnDesc());
            }
        }

        @Override
        public void onError() {
            dismissProgress();
            Toast.makeText(MyApplication.getInstance(), R.string.network_exception_retry_later, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private class AccountBindCallback implements AskDialog.OnAskDialogClickListener, AccountBinder.BindCallback {

        @Override
        public void onBindStarted() {
            showProgress(CustomProgressDialog.getDefaultTimeout(), true, 1);
        }

        @Override
        public void onBindSuccess(LoginResult result, String msg) {
            dismissProgress();
            view.dismissLoading();
            if (loginListener != null) {
                loginListener.onLoginSuccess(loginMode);
            }
            MyApplication.getInstance().inputPhoneNumber = null;
        }

        @Override
        public void onBindFailed(LoginResult result, String msg) {
            dismissProgress();
            String errorCode = null;
            if (result != null) {
                errorCode = result.getReturnCode();
            }
            // Return code 2108 asks the user through an AskDialog, and confirming retries the bind
            // with bindType "2". Any other failure shows the result's description, or the default
            // text, and reports the failure to loginListener.
            if (errorCode != null && "2108".equals(errorCode)) {
                AskDialog dlg = new AskDialog(context, context.getString(R.string.app_name),
                        result.getReturnDesc());
                dlg.setListener(this);
                dlg.show();
            } else {
                String errorDesc = "绑定失败";

                if (result != null) {
                    errorDesc = result.getReturnDesc();
                }

                Toast.makeText(context, errorDesc, Toast.LENGTH_LONG).show();
                if (loginListener != null) {
                    loginListener.onLoginFailed(loginMode, errorDesc);
                }
            }
        }

        @Override
        public void onBindError() {
            dismissProgress();
            Toast.makeText(MyApplication.getInstance(), R.string.network_exception_retry_later, Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onAskDialogConfirm() {
            // Retries with phoneNumber and loginCode from the last submit; it does nothing when
            // there is no config or the session is not logged in.
            final ConfigInfo info = SessionManager.getInstance().getConfigInfo();
            if (info != null && !info.isNotLogin()) {
                bindType = "2";
                accountBindTask = new AccountBinder();

                accountBindTask.bindAccount(context, info.getUserId(), loginCode, "1",
                        phoneNumber, null /*verifyNo*/, null /*extra*/, bindType,
                        false /*showGoldNumTips*/, new AccountBindCallback());
            }
        }

        @Override
        public void onAskDialogCancel() {
            // Cancelling only clears the remembered number; no failure is reported to
            // loginListener.
            MyApplication.getInstance().inputPhoneNumber = null;
        }
    }

    /**
     * Bound to the main looper explicitly, so ticks run there whichever thread built the
     * presenter. It holds the presenter weakly and handles only message 100.
     */
    private static class PresenterHandler extends Handler {

        private WeakReference<PhoneLoginPresenter> presenterRef;

        public PresenterHandler(PhoneLoginPresenter presenter) {
            super(Looper.getMainLooper());
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (presenterRef == null || presenterRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 100:
                    presenterRef.get().onCountdownTick();
                    break;
            }
        }

    }
}
