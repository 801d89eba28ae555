/*
 * Groups the interfaces of the phone login screen. The presenter takes view events such as input,
 * submit and refresh, while the view shows toasts, captcha images, countdowns and the loading
 * state. The model looks up operation node info and requests SMS codes, and reports back through
 * OptInfoListener. LoginResultListener reports each login outcome together with the login mode
 * that produced it.
 */
package com.iflytek.ui.login.contract;

import android.content.Context;
import android.graphics.Bitmap;

import com.iflytek.http.protocol.q_opinfo.OptNodeV5;
import com.iflytek.stat.StatInfo;

public class LoginContract
{
    public interface LoginPresenter
    {
        void setLoginMode(int mode);
        
        void onStatInfo(StatInfo statInfo);
        
        void onRefresh();
        
        /**
         * The phone number, the image captcha text and the SMS code are submitted together in one
         * call.
         */
        void onSubmit(String phone, String imgCode, String smsCode);
        
        void onCancel2();
        
        void onInput(String phone);
        
        void onDestroy();
    }
    
    public interface LoginView
    {
        void setPresenter(LoginPresenter presenter);
        
        void showToast(String tips);
        
        void showCaptchaState(Bitmap captcha, boolean variable);
        
        void showErrorRes(int countdown);
        
        void showCaptcha(Bitmap captcha);
        
        void dismissLoading();
    }
    
    public interface OptInfoListener
    {
        /**
         * 获取运营点信息结果
         * @param optNode 运营点信息，失败时为null
         */
        void onOptInfoResult(boolean httpError, OptNodeV5 optNode);
        
        /**
         * 获取验证码结果
         * @param success 是否成功
         * @param errorDesc 错误描述信息
         */
        void onRandomCodeResult(boolean success, boolean httpError, String errorDesc);
        
    }
    
    public interface LoginResultListener
    {
        /**
         * 登录成功
         */
        void onLoginSuccess(int loginMode);
        
        /**
         * 登录失败
         * @param loginMode 登录模式
         * @param errorDesc 错误描述信息
         */
        void onLoginFailed(int loginMode, String errorDesc);
    }
    
    public interface PhoneLoginModel
    {
        /**
         * In PhoneLoginModelImpl the answer may come back synchronously from a cache or later from
         * the network, so listeners must handle both.
         */
        void queryOptNode(String optKey);
        
        void cancelRequest();
        
        void requestSmsCode(Context context, String phone);
    }
}
