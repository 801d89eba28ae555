package com.iflytek.phoneshow.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.iflytek.common.util.BroadcastUtils;
import com.iflytek.phoneshow.activity.MyShowActivity;
import com.iflytek.phoneshow.api.IAppInfo;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.dialog.BaseDialog;
import com.iflytek.phoneshow.dialog.login.DialogLoginLogic;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phresanduser.R;

/**
 * What the user screen's header and show buttons do: sign in (the host's sign-in when it offers
 * one, else the SMS-code login dialog) and open "my shows" to set the local or the net show.
 */
public class UserLogic implements DialogLoginLogic.OnLoginListener {
    private final Activity mActivity;
    private final String mLoc;

    public UserLogic(Activity activity, String loc) {
        mActivity = activity;
        mLoc = loc;
    }

    public void onClickUserIcon() {
        if (!UserManager.getInstance(mActivity).isLogin()) {
            login();
        }
    }

    public void onClickUserName() {
        login();
    }

    /**
     * label: the button's text, "设置" (none yet) or "更换".
     */
    public void changeLocalShow(String label) {
        openMyShow();
    }

    /**
     * The net show belongs to the signed-in user, so signing in comes first.
     */
    public void changeNetShow(String label) {
        if (!UserManager.getInstance(mActivity).isLogin()) {
            login();
        } else {
            openMyShow();
        }
    }

    private void openMyShow() {
        Intent intent = new Intent(mActivity, MyShowActivity.class);
        intent.putExtra("Key_loc", mLoc);
        mActivity.startActivity(intent);
    }

    private void login() {
        IAppInfo appInfo = PhoneShowAPIImpl.getAppInfo();
        if (appInfo != null && appInfo.supportLogin()) {
            appInfo.loginImpl(mActivity);
        } else {
            new BaseDialog(mActivity, R.layout.psres_dialog_login,
                    new DialogLoginLogic(mActivity, this, mLoc)).show();
        }
    }

    @Override
    public void onLoginSuc(MatrixUser userdata, boolean isNewUser) {
        Toast.makeText(mActivity, R.string.psres_login_success, Toast.LENGTH_SHORT).show();
        BroadcastUtils.sendBroadcast(mActivity, "loginsuc");
    }
}
