/*
 * Serves two Cordova actions. cdv_isLogin returns "1" or "0" from the session's login flag.
 * cdv_getToken returns a valid cached token, or else logs in again with the stored account and
 * answers when that login completes. The pending callback is held in mCallbackContext across the
 * asynchronous login, and a delayed handler message arms a 15-second timeout. The listener's
 * success, failure and error paths, dialog cancel and timeout each answer the held callback; all
 * but the timeout also clear pending handler messages. onDestroy cancels any login in progress.
 */
package com.iflytek.control.gnpush;

import android.content.DialogInterface;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.login.LoginResult;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.phoneshow.cordova.plugin.BasePlugin;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.login.LoginHelper;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class UserInfoPlugin extends BasePlugin {

    private static final String ACTION_GETTOKEN = "cdv_getToken";
    private static final String ACTION_ISLOGIN = "cdv_isLogin";
    
    private static final int GETTOKEN_DIALOG_ID = 1;
    
    private LoginHelper mLoginManager;//登陆
    private PluginHandler mHandler;
    private CallbackContext mCallbackContext;
    
    @Override
    public String getFunctions() {
        return new StringBuilder(ACTION_GETTOKEN).append(',').append(ACTION_ISLOGIN).toString();
    }

    @Override
    public String getVersion() {
        return "1.0.1";
    }
    
    /**
     * Returns "1" only when config info exists and reports logged in; a missing config counts as
     * logged out.
     */
    public String isLogin() {
        String islogin = "0";
        if(!(SessionManager.getInstance().getConfigInfo() == null || !SessionManager.getInstance().getConfigInfo().isLogin())) {
            islogin = "1";
        }
        return islogin;
    }
    
    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        boolean result = true;
        if(ACTION_GETTOKEN.equals(action)) {
            result = getToken(callbackContext);
        } else if(ACTION_ISLOGIN.equals(action)) {
            callbackContext.success(isLogin());
        } else {
            callBackError(callbackContext, action);
            result = false;
        }
        return result;
    }

    /**
     * If the user is not logged in, this fails at once with "not login". A valid cached token is
     * answered synchronously. Otherwise the callback is stored for later, and this method still
     * returns true.
     */
    private boolean getToken(CallbackContext callbackContext) throws JSONException {
        boolean result = true;
        ConfigInfo config = SessionManager.getInstance().getConfigInfo();
        if(config == null || !config.isLogin()) {
            result = false;
            callbackContext.error("not login");
        }else {
            String token = UserInfoHelper.getToken(cordova.getActivity());
            if (StringUtils.isNotBlank(token)) {
                callbackContext.success(token);
            } else {
                mCallbackContext = callbackContext;
                requestToken();
            }
        }
        return result;
    }
    
    private void requestToken() {
        // Re-login reuses the account type, account, nickname and avatar URL kept in the session's
        // account info.
        AccountInfo userInfo = SessionManager.getInstance().getConfigInfo().getAccountInfo();
        if (userInfo != null) {
            mLoginManager = new LoginHelper();
            mLoginManager.setUncheck(true);
            mLoginManager.login(cordova.getActivity(),userInfo.mAccType,userInfo.mAccount,userInfo.mNickName,userInfo.mHeadPicUrl,
                null,new OnLoginListener());
        }
    }
    
    private class OnLoginListener implements LoginHelper.LoginCallback {

        @Override
        public void onStart() {
            if(mHandler == null) {
                mHandler = new PluginHandler();
            }
            // Posts what=10 with GETTOKEN_DIALOG_ID as arg1 after 15 * 1000 ms; that id is the one
            // onTimeOut switches on.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(10,GETTOKEN_DIALOG_ID,0), 15 * 1000L);
        }

        @Override
        public void onSuccess(LoginResult result, String desc) {
            if (mHandler != null) {
                // Removing all pending messages disarms the timeout so the request is not later
                // failed a second time.
                mHandler.removeCallbacksAndMessages(null);
            }
            if (cordova != null && cordova.getActivity() != null && !cordova.getActivity().isFinishing()) {
                // The token is read back from UserInfoHelper after login; a finishing or missing
                // activity gets no reply here.
                String token = UserInfoHelper.getToken(cordova.getActivity());
                if (StringUtils.isNotBlank(token) && mCallbackContext != null) {
                    mCallbackContext.success(token);
                } else {
                    mCallbackContext.error("");
                }
            }
        }

        @Override
        public void onFailed(LoginResult result) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            if (mCallbackContext != null) {
                mCallbackContext.error("");
            }
        }
        @Override
        public void onError() {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            if (mCallbackContext != null) {
                mCallbackContext.error("");
            }
        }
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // The cancelled dialog is cast to CustomProgressDialog. Its id GETTOKEN_DIALOG_ID cancels
        // the login and fails the held callback with an empty message.
        final int dialogId = ((CustomProgressDialog)dialog).getDialogId();
        switch (dialogId) {
        case GETTOKEN_DIALOG_ID:
            if(mLoginManager != null) {
                mLoginManager.cancel();
            }
            if (mCallbackContext != null){
                mCallbackContext.error("");
            }
            break;
        default:
            break;
        }
    }
        
    @Override
    protected void onTimeOut(int id) {
        
        switch (id) {
        case GETTOKEN_DIALOG_ID:
            if (mLoginManager != null) {
                mLoginManager.cancel();
            }
            if (mCallbackContext != null){
                mCallbackContext.error("");
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mLoginManager != null) {
            mLoginManager.cancel();
            mLoginManager = null;
        }
    }
}
