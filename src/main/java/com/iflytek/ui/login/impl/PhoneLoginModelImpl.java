/*
 * Implements the phone login model. queryOptNode answers from RingStatusCache when the node for a
 * number is cached, and otherwise asks DataRequestHelper, whose callbacks feed the same
 * OptInfoListener. requestSmsCode records the request time on the application, sends a
 * RandomCodeRequest through RequestDispatcher and keeps the handle for cancelRequest. Both HTTP
 * errors and unsuccessful replies end in onRandomCodeResult with success set to false.
 */
package com.iflytek.ui.login.impl;

import android.content.Context;

import com.iflytek.business.contract.OptQueryContract;
import com.iflytek.business.model.DataRequestHelper;
import com.iflytek.business.model.RingStatusCache;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.q_opinfo.OptNodeV5;
import com.iflytek.http.protocol.randomcode.RandomCodeRequest;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.login.contract.LoginContract;
import com.iflytek.utility.AppLog;

public class PhoneLoginModelImpl implements OptQueryContract.OptInfoCallback, HttpRequestListener, LoginContract.PhoneLoginModel
{
    private LoginContract.OptInfoListener listener;
    /**
     * Handle of the pending SMS code request; cancelRequest cancels it and sets it back to null.
     */
    private AbstractHttpRequest request = null;

    public PhoneLoginModelImpl(LoginContract.OptInfoListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void queryOptNode(String phone)
    {
        // On a cache hit the listener is called synchronously within this call; on a miss the
        // answer comes later through onQueryOptInfoSuccess or onQueryOptInfoFailed.
        OptNodeV5 node = RingStatusCache.getInstance().getOptNode(phone);
        if(node != null)
        {
            AppLog.logError("PhoneLoginModelImpl", "getOptNode: 运营点信息已经有了 直接返回");
            if(listener != null)
            {
                listener.onOptInfoResult(false, node);
            }
        }
        else
        {
            AppLog.logError("PhoneLoginModelImpl", "getOptNode: 需要请求运营点信息...");
            DataRequestHelper.getInstance().queryOptInfo(phone, this);
        }

    }

    @Override
    public void requestSmsCode(Context context, String phone)
    {
        // The time is stored on the application before the request is sent, so any code reading
        // smsCodeRequestTime sees when the last code was asked for.
        MyApplication.getInstance().smsCodeRequestTime = System.currentTimeMillis();
        RandomCodeRequest req = new RandomCodeRequest();
        req.caller = phone;
        req.use = "login";
        req.cmd = "getsm";
        request = RequestDispatcher.sendRequestWithContext(req, this, req.getPostContent(), context);
    }

    
    @Override
    public void cancelRequest()
    {
        if(request != null)
        {
            request.cancel();
            request = null;
        }
    }
    
    /**
     * Both calls to onRandomCodeResult in this class pass false for httpError; here the message
     * becomes the error description.
     */
    @Override
    public void onHttpRequestError(int type, int requestId, String message)
    {
        if(listener != null)
        {
            listener.onRandomCodeResult(false, false, message);
        }
    }

    /**
     * networkError is forwarded as httpError along with a null node, which marks the lookup as
     * failed.
     */
    @Override
    public void onQueryOptInfoFailed(boolean networkError)
    {
        AppLog.logError("PhoneLoginModelImpl", "onQueryOptInfoFailed: 请求运营点信息失败");
        if(listener != null)
        {
            listener.onOptInfoResult(networkError, null);
        }
    }

    @Override
    public void onQueryOptInfoSuccess(OptNodeV5 optNodeV5, String number)
    {
        AppLog.logError("PhoneLoginModelImpl", "onQueryOptInfoSuccess: 请求运营商信息成功");
        if(listener != null)
        {
            listener.onOptInfoResult(false, optNodeV5);
            
        }
    }

    @Override
    public void onHttpRequestCompleted(BaseResult baseResult, int bytesReceived)
    {
        // A null or unsuccessful reply is routed to onHttpRequestError, carrying the server's
        // description or a fixed failure text when there is no reply.
        if(baseResult == null || !baseResult.requestSuccess())
        {
            String msg = "";
            if(baseResult != null)
            {
                msg = baseResult.getReturnDesc();
            }
            else
            {
                msg = "获取验证码失败";
            }
            onHttpRequestError(0, bytesReceived, msg);
        }
        else 
        {
            if(listener != null)
            {
                // On success no error description is passed.
                listener.onRandomCodeResult(true, false, null);
            }
        }
    }
}
