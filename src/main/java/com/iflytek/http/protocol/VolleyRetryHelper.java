/*
 * Runs an ApiRequest through RequestBridge and Volley, optionally resending it 3 seconds after
 * each failure until a deadline, and reports once to a RequestCallback. executeWithExtra sends the
 * first request and schedules a timeout; onVolleyResponse either schedules a retry or forwards the
 * outcome; the timeout reports a null error result and cancels. A main-looper Handler holding the
 * helper weakly delivers these messages, and cancel drops the protocol and callback so later
 * responses reach no one.
 */
package com.iflytek.http.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.HttpCancelHelper;
import com.iflytek.http.protocol.RequestBridge.RequestCallback;

import java.lang.ref.WeakReference;

/**
 * 用Volley请求协议,并在失败后实现重试请求
 *
 */
public class VolleyRetryHelper implements RequestCallback {
    private RequestCallback callback;
    private ApiRequest protocol;
    private boolean retryEnabled;
    private long deadline;
    //发送请求的时候带入的参数，记录下来，用于重试
    private Object extra;

    private VolleyRetryHandler handler = new VolleyRetryHandler(this);

    public VolleyRetryHelper(ApiRequest protocol, RequestCallback callback) {
        // Retry is off by default: a failure is forwarded at once, though the timeout still
        // applies.
        this(protocol, callback, false);
    }

    public VolleyRetryHelper(ApiRequest protocol,
                             RequestCallback callback, boolean retry) {
        super();
        this.protocol = protocol;
        this.callback = callback;
        this.retryEnabled = retry;
    }

    /**
     * 执行请求
     * @param timeout 超时时间
     * @return 当前请求对象
     */
    public VolleyRetryHelper execute(long timeout) {
    	return executeWithExtra(timeout, null);
    }
    
    public VolleyRetryHelper executeWithExtra(long timeout, Object extra) {
    	this.extra = extra;
    	
    	Log.d("VolleyRetryHelper", "开始请求");
        
    	if (extra == null) {
    		// Each send builds a fresh request through RequestBridge, which reruns initVolleyParam
    		// on the protocol.
    		RequestBridge.createRequest(protocol, this).send();
    	}else {
    		RequestBridge.createRequest(protocol, this).withExtra(extra).send();
    	}

        // 「超时消息」
        Message msg = handler.obtainMessage(MESSAGE_TIMEOUT);
        // 若设置超时时间>0，则发送超时消息
        if (timeout > 0) {
            deadline = System.currentTimeMillis() + timeout;
            handler.sendMessageDelayed(msg, timeout);
        } else if (timeout < 0) {
            // <0：表示永不过期
            deadline = Long.MAX_VALUE;
        } else {
            // 默认超时时间30秒（不可设定为0）
            deadline = System.currentTimeMillis() + DEFAULT_TIMEOUT;
            handler.sendMessageDelayed(msg, DEFAULT_TIMEOUT);
        }
        return this;
    }

    private void retry() {
        Log.d("VolleyRetryHelper", "正在重试: " + protocol.getRequestName());
        
        if (extra == null) {
        	// Passing the same extra again keeps each retry identical to the first send.
        	RequestBridge.createRequest(protocol, this).send();
        }else {
        	RequestBridge.createRequest(protocol, this).withExtra(extra).send();
        }
    }

    /**
     * Reports a timeout as an error with no result; cancel then clears the callback, so any late
     * response is not delivered.
     */
    private void notifyTimeout() {
        if (callback != null) {
            callback.onVolleyResponse(null,
                    protocol.getRequestTypeId(), true);
        }
        cancel();
    }

    /**
     * 取消请求
     */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        if (protocol != null) {
            // Cancels every in-flight Volley request tagged with this protocol's type id.
            HttpCancelHelper.cancelRequests(protocol.getRequestTypeId());
            protocol = null;
        }
        callback = null;
    }

    @Override
    public void onVolleyResponse(BaseResult result, int typeId, boolean isError) {
        // 判断请求是否成功
        // 成功：result不为空，code不为空，本地error为false。
        if (result == null || StringUtils.isBlank(result.getReturnCode()) || isError) {
            // Example: timeout 10000 at T; a failure at T+8500 is before T+9000, so a retry is
            // posted for T+11500, but the timeout at T+10000 fires first and clears it. A failure
            // at T+9200 is forwarded.
            if (retryEnabled
                    && System.currentTimeMillis() < deadline - 1000) {
                // 3秒后继续请求
                Message msg = handler.obtainMessage(MESSAGE_RETRY);
                handler.sendMessageDelayed(msg, TIME_UNIT);
                return;
            }
            
            Log.d("VolleyRetryHelper", "onVolleyResponse: 失败");
        } else {
            Log.d("VolleyRetryHelper", "onVolleyResponse: 成功");
        }
        
        // Clearing messages here also removes the timeout, so a forwarded result is not followed
        // by a timeout report.
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            callback.onVolleyResponse(result, typeId, isError);
        }
    }

    private static final int MESSAGE_RETRY = 0x1; // 重试消息
    private static final int MESSAGE_TIMEOUT = 0x2; // 超时消息

    private static final int DEFAULT_TIMEOUT = 30 * 1000; // 默认重试超时：30秒
    private static final long TIME_UNIT = 3 * 1000;

    private static class VolleyRetryHandler extends Handler {
        private WeakReference<VolleyRetryHelper> owner;

        public VolleyRetryHandler(VolleyRetryHelper owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<VolleyRetryHelper>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VolleyRetryHelper owner = this.owner.get();
            if (owner == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_RETRY:
                    owner.retry();
                    break;
                case MESSAGE_TIMEOUT:
                    owner.notifyTimeout();
                    break;
                default:
                    break;
            }
        }
    }

}
