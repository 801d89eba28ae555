/*
 * Logs a user in with an account and a token. login records the inputs, requestLogin fills a
 * LoginProtocol and sends it through VolleyRetryHelper, and responseListener routes the reply. A
 * successful reply updates the shared ConfigInfo and stores the H5 token and expiry. It then saves
 * the config, sets the caller for PhoneShowAPI, reports to the LoginCallback and broadcasts
 * LOGIN_ACTION with the uncheck flag. cancel stops the pending request and drops the callback, so
 * later replies reach no caller.
 */
package com.iflytek.ui.login;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.iflytek.bli.AppInfo;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.common.utils.TextLengthUtils;
import com.iflytek.control.gnpush.UserInfoHelper;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.http.protocol.VolleyRetryHelper;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.login.LoginProtocol;
import com.iflytek.http.protocol.login.LoginResult;
import com.iflytek.http.protocol.model.SmartCallRequest;
import com.iflytek.phoneshow.api.PhoneShowAPI;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SessionManager;
import com.iflytek.voiceshow.R;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录请求
 * 
 */
public class LoginHelper 
{
    /**
     * Both action names end with the app id, so receivers must register with these constants
     * rather than with a fixed string.
     */
    public static final String LOGIN_ACTION;
    public static final String LOGOUT_ACTION;
    static 
    {
        //登录成功时广播的intent名称
        LOGIN_ACTION    = "broadcast_login_" + AppInfo.getInstance().getAppId();
        
        //注销时广播的intent名称
        LOGOUT_ACTION   = "broadcast_logout_" + AppInfo.getInstance().getAppId();
    }
    
    /**
     * Set by login and cleared by cancel; while it is null, failures are dropped and errors at
     * most show a toast.
     */
    private LoginCallback callback;
    
    private Context context;
    
    private String userName; //用户号码
    private String countryCode; // 国家码
    private String password; //用户密码

    private SmartCallRequest optRequest;
    private VolleyRetryHelper loginRequest; //http 请求对象
    /**
     * Passed to the LoginProtocol constructor and sent as the uncheck extra of the login
     * broadcast.
     */
    private boolean uncheck=false;//忽略手机号码验证

    /**
     * Takes effect only if called before login, because requestLogin reads the flag when it builds
     * the protocol.
     */
    public void setUncheck(boolean check){
        uncheck=check;
    }
    
    /**
     * 用户登录
     
     * @param account 
     * @param password 
     * @param callback
     */
    public void login(Context context, String accType, String account, String nickname, String picUrl, String password, LoginCallback callback)
    {
        // countryCode is filled from accType, and the password argument is later sent as the
        // protocol token.
        this.context  = context;
        this.userName = account;
        this.countryCode = accType;
        this.password = password;
        this.callback = callback;
        
        requestLogin(context, account, accType, nickname, picUrl, password);
        
        if (this.callback != null)
        {
            // onStart fires only after the request has been queued.
            this.callback.onStart();
        }
    }

    
    private void requestLogin(Context context, String account, String accType, String nickname, String picUrl, String password)
    {
        LoginProtocol protocol = new LoginProtocol(uncheck);
        protocol.accType = accType;
        protocol.account = account;
        // The nickname is cleaned and trimmed to a byte limit before it is sent.
        protocol.nickname = sanitizeNickname(nickname);
        protocol.picUrl = picUrl;
        // freeTrial comes from the support_free_use string resource.
        protocol.freeTrial = context.getString(R.string.support_free_use);
        protocol.token = password;
        // The reply arrives in responseListener; the returned helper is kept so that cancel can
        // stop it.
        loginRequest = new VolleyRetryHelper(protocol, responseListener, true).execute(0);
    }
    
    /**
     * A blank nickname passes through unchanged. Otherwise the characters matching NON_BMP are
     * removed and the result is trimmed; a non-blank remainder is then shortened from the end
     * until TextLengthUtils reports at most 12 bytes.
     */
    private String sanitizeNickname(String nickname)
    {
        if(StringUtils.isBlank(nickname))
        {
            return nickname;
        }
        
        String temp = nickname;
        
        // The first two alternatives match surrogate pairs, so each match removes a whole
        // supplementary character; the third alternative is a range of single chars.
        String NON_BMP = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";

        Pattern pattern = Pattern.compile(NON_BMP, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(nickname);
        if(matcher.find())
        {
            temp = matcher.replaceAll("").trim();
        }
        
        // If stripping leaves nothing, the original nickname is returned, including the stripped
        // characters and without the byte limit applied.
        if(!StringUtils.isNotBlank(temp))
        {
            return nickname;
        }
        else // limit字节长度
        {
            while (TextLengthUtils.getByteLength(temp) > 12)
            {
                // offsetByCodePoints steps back one whole code point, so a surrogate pair is never
                // split while trimming.
                temp = temp.substring(0, temp.offsetByCodePoints(temp.length(), -1));
            }
            return temp;
        }
    }
    
    /**
     * 调用返回
     */
    private RequestBridge.RequestCallback responseListener = new RequestBridge.RequestCallback()
    {
        // A reply counts only when it is non-null and not flagged invalid. A successful reply is
        // applied whether or not a callback is set. Failures reach onFailed only when a callback
        // exists, and errors go to onError or, with no callback, to a toast.
        @Override
        public void onVolleyResponse(final BaseResult result, int bytesReceived, boolean invalidResponse)
        {
            if (result != null && !invalidResponse)
            {
                if (result.requestSuccess())
                {
                    handleLoginResult((LoginResult) result);
                }
                else if (callback != null)
                {
                    callback.onFailed((LoginResult) result);
                }
            }
            else if (callback != null)
            {
                callback.onError();
            }
            else
            {
                // The toast uses the application instance rather than the stored context, and it
                // appears only while the config reports no login.
                if (!SessionManager.getInstance().getConfigInfo().isLogin())
                {
                    Toast.makeText(MyApplication.getInstance(), R.string.network_exception_retry_later, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
 
    
    
    /**
     * Unlike AccountBinder, the new account info replaces the old one without carrying over
     * userExtId.
     */
    private void handleLoginResult(LoginResult result)
    {
        ConfigInfo info = SessionManager.getInstance().getConfigInfo();
        info.setUserBussnessInfo(result.getUserBussnessInfo());
        info.setAccountInfo(result.getAccountInfo());
        // 设置token
        if (StringUtils.isNotBlank(result.mToken))
        {
            info.token = result.mToken;
        }

        // The H5 token and expiry are read from the account info when the result carries it.
        if (info.getAccountInfo() != null)
        {
            UserInfoHelper.saveToken(context, info.getAccountInfo().mH5Token);
            UserInfoHelper.saveExpireTime(context, info.getAccountInfo().mExpireTime);
        }

        // The session is marked ready before saving, so it is usable even if the save fails.
        SessionManager.getInstance().setReady(true);
        
        try
        {
            ConfigInfo.save(context, info);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        // Runs after the save, with the caller read from the config that was just updated.
        PhoneShowAPI.setCaller(info.getCaller(), context);
        
        if (callback != null)
        {
            callback.onSuccess(result, userName);
        }
        
        Intent intent = new Intent(LOGIN_ACTION);
        // Passes along the uncheck flag that was used to build this request.
        intent.putExtra("uncheck", uncheck);
        context.sendBroadcast(intent);
    }


    /**
     * 取消请求
     */
    public void cancel()
    {
        // Clearing the callback means that a reply still in flight reports nothing to the former
        // caller.
        if (loginRequest != null)
        {
            loginRequest.cancel();
        }

        if (optRequest != null)
        {
            optRequest.cancelReq();
            optRequest = null;
        }
        callback = null;
    }

    /**
     * onStart follows a sent request, onFailed gets the server's unsuccessful result, and onError
     * covers null or invalid replies.
     */
    public interface LoginCallback
    {
        void onSuccess(LoginResult result, String username);
        
        void onFailed(LoginResult result);
        
        void onStart();
        
        void onError();
    }
 
}
