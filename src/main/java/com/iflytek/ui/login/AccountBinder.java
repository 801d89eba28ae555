/*
 * Binds a third-party login account to a phone number. bindAccount checks and records the inputs,
 * then requestBind sends a BindAccountRequest through a RetryRequestHelper with this object as its
 * listener. Each of the three listener callbacks moves onto the UI thread of the Activity passed
 * as context. A successful result is merged into the shared ConfigInfo from SessionManager, saved,
 * reported to the BindCallback and announced with a LoginHelper.LOGIN_ACTION broadcast. Failures
 * go to the callback or, when none is set, to a toast.
 */
package com.iflytek.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RetryRequestHelper;
import com.iflytek.http.protocol.bindaccount.BindAccountRequest;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.login.LoginResult;
import com.iflytek.ui.SessionManager;
import com.iflytek.voiceshow.R;

import java.io.IOException;

public class AccountBinder implements RetryRequestHelper.RetryListener
{
    
    /**
     * Set by bindAccount and read by every response handler; it must be an Activity, because each
     * handler casts it to post work to the UI thread.
     */
    private Context context;
    private String phoneNumber;
    private String userName;
    private String password;
    private String openId;
    private String countryCode;
    private BindCallback callback;
    
    /**
     * Helper returned by the latest execute call; each bind replaces it.
     */
    private RetryRequestHelper bindRequest = null;
    
    private boolean autoLogin ;

    /**
     * 第三方用户绑定手机号码
     * @param context
     * @param accType 登录类型
     * @param openId 第三方用户id
     * @param phoneNumber 手机号码
     * @param smsCode 短信验证码
     * @param nickname 用户昵称
     * @param picUrl 用户头像地址
     * @param countryCode 国家码
     * @param autoLogin 绑定成功后是否自动进入登录
     * @param callback
     */
    public void bindAccount(Context context, String accType, String openId,
            String phoneNumber,String smsCode, String nickname,
            String picUrl, String countryCode, boolean autoLogin,
            BindCallback callback)
    {
        // If the account type, phone number or SMS code is null, the call returns without sending
        // a request and without calling onBindStarted.
        if(accType == null
            ||phoneNumber == null
            ||smsCode == null)
        {
            return;
        }
        
        // userName holds the account type and password holds the SMS code; phoneNumber is the
        // value that onBindSuccess and onBindFailed pass back.
        this.userName = accType;
        this.phoneNumber = phoneNumber;
        this.context = context;
        this.password = smsCode;
        this.countryCode = countryCode;
        this.openId = openId;
        
        this.autoLogin =  autoLogin;
       
        requestBind(context, accType, openId, phoneNumber, smsCode, nickname,
                picUrl, countryCode, autoLogin,callback);
        
        // The callback field is assigned inside requestBind, so onBindStarted fires only after the
        // request has been handed to RetryRequestHelper.
        if (AccountBinder.this.callback != null)
        {
            AccountBinder.this.callback.onBindStarted();
        }

    }
    
    private void requestBind(Context context, String accType, String openId,
            String phoneNumber,String smsCode, String nickname,
            String picUrl, String countryCode, boolean autoLogin,
            BindCallback callback)
    {
        // The free-use value sent with the bind comes from the support_free_use string resource,
        // and autoLogin is passed on in the request.
        BindAccountRequest request = new BindAccountRequest(accType, openId,
                phoneNumber, smsCode, nickname, picUrl, countryCode,
                context.getString(R.string.support_free_use),autoLogin);
        // Passing this as the RetryListener sends every outcome to the three overrides below.
        bindRequest = new RetryRequestHelper(request,this).execute(context,0,true);
        this.callback = callback;
        
    }
    
    /**
     * A non-null but unsuccessful result goes to onBindFailed, a successful one goes to
     * handleLoginResult, and a null result goes to onBindError or to a network toast; both
     * non-null branches cast the result to LoginResult.
     */
    @Override
    public void onHttpRequestCompleted(final BaseResult result, int bytesReceived)
    {
        ((Activity)context).runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                if(null != result)
                {
                    if(!result.requestSuccess())
                    {
                        if(callback != null)
                        {
                            callback.onBindFailed((LoginResult)result,phoneNumber);
                        }
                    }else
                    {
                        handleLoginResult((LoginResult)result);
                    }
                }else
                {
                    if(null != callback)
                    {
                        callback.onBindError();
                    }else
                    {
                        Toast.makeText(context, R.string.network_exception_retry_later, Toast.LENGTH_SHORT).show();
                    }
                }
                
            }
        });
        
    }
    
    /**
     * The request id, error code and message are ignored here; the handler only calls onBindError,
     * or shows a retry-later toast when no callback is set.
     */
    @Override
    public void onHttpRequestError(int requestId, int errorCode, String errorMessage)
    {
        ((Activity)context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(null != callback)
                {
                    callback.onBindError();
                }else
                {
                    Toast.makeText(context, R.string.network_exception_retry_later, Toast.LENGTH_SHORT).show();
                }
                
            }
        });
    }
    
    /**
     * When retries run out, the fallback toast shows the network-timeout text instead of the
     * generic network message.
     */
    @Override
    public void onRetryExhausted(int requestId)
    {
        ((Activity)context).runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                if(null != callback)
                {
                    callback.onBindError();
                }else
                {
                    Toast.makeText(context, R.string.network_timeout, Toast.LENGTH_SHORT).show();
                }
                
                
            }
        });
    }
    
    /**
     * Applies a successful bind to the session: business and account info are copied into the
     * shared ConfigInfo, and the token is replaced only when the result carries a non-blank one.
     */
    private void handleLoginResult(final LoginResult result)
    {
        ConfigInfo info = SessionManager.getInstance().getConfigInfo();
        info.setUserBussnessInfo(result.getUserBussnessInfo());
        // Copies the locally known userExtId into the incoming account info before it replaces the
        // old one, so the value survives a result that lacks it.
        if(info.getUserExtId() != null && result.getAccountInfo()!= null)
        {
            result.getAccountInfo().setUserExtId(info.getUserExtId());
        }
        info.setAccountInfo(result.getAccountInfo());
        if (StringUtils.isNotBlank(result.mToken))
        {
            info.token = result.mToken;
        }
        // The session is marked ready before saving, so it is usable even if the save fails.
        SessionManager.getInstance().setReady(true);
        // A save failure is only printed; the callback and the broadcast still run, with the
        // in-memory session already updated.
        try
        {
            ConfigInfo.save(context, info);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        if(callback != null)
        {
            callback.onBindSuccess(result,phoneNumber);
        }
        
        // Receivers of LOGIN_ACTION hear about the login after the callback has run; unlike
        // LoginHelper, no uncheck extra is attached.
        Intent intent = new Intent(LoginHelper.LOGIN_ACTION);
        context.sendBroadcast(intent);
    }


    /**
     * onBindStarted follows a sent request; the other methods report outcomes on the UI thread,
     * and onBindFailed receives the server's unsuccessful result together with the bound phone
     * number.
     */
    public interface BindCallback
    {
        void onBindStarted();
        void onBindSuccess(LoginResult result,String phoneNumber);
        void onBindError();
        void onBindFailed(LoginResult result, String phoneNumber);
    }
    

    
    
}
