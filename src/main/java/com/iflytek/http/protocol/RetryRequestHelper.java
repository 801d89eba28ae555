/*
 * Sends a BaseRequest through RequestDispatcher and, on failure, resends it every 3 seconds until
 * a deadline, reporting to a RetryListener. execute sets the deadline and posts a timeout message;
 * onHttpRequestError either posts a retry message or forwards the error; a completed result or a
 * final error clears all pending messages. All scheduling goes through a main-looper Handler that
 * holds the helper weakly, so messages for a collected helper are dropped.
 */
package com.iflytek.http.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.iflytek.common.utils.StringUtils;

import java.lang.ref.WeakReference;

/**
 * 请求失败后按间隔重试，并在超时后结束
 */
public class RetryRequestHelper implements HttpRequestListener {

	private boolean retryEnabled;
	private long deadline;
	/**
	 * Handle from the latest dispatch; null when dispatch failed, and cleared by cancel.
	 */
	private AbstractHttpRequest currentRequest;
	private Context context;
	
	public BaseRequest request;


	private RetryListener listener;

	private RetryRequestHandler handler = new RetryRequestHandler(this);

	
	public interface RetryListener extends HttpRequestListener {
		/**
		 * 超时后的回调
		 * 
		 */
		public void onRetryExhausted(int request);

	}

	public RetryRequestHelper(BaseRequest request,
			RetryListener listener) {
		super();
		this.request = request;
		this.listener = listener;
	}
	
	@Override
	public void onHttpRequestCompleted(BaseResult result, int request) {
		// A missing result or a blank return code counts as a failure and goes through the retry
		// logic.
		if (result == null || StringUtils.isBlank(result.getReturnCode())) {
			onHttpRequestError(-1, request, null);
			return;
		}
		handler.removeCallbacksAndMessages(null);
		if (listener != null) {
			listener.onHttpRequestCompleted(result, request);
		}
	}

	@Override
	public void onHttpRequestError(int mode, int request, String error) {
		// Example: timeout 10000 at time T gives deadline T+10000; an error at T+6000 is before
		// T+7000, so a retry is posted for T+9000, while an error at T+7500 is passed to the
		// listener.
		if (!retryEnabled
				|| System.currentTimeMillis() >= deadline - TIME_UNIT) {
			// 取消消息队列中的结果
			handler.removeCallbacksAndMessages(null);
			if (listener != null) {
				listener.onHttpRequestError(mode, request, error);
			}
		} else {
			// 3秒后继续请求
			Message msg = handler.obtainMessage(MESSAGE_RETRY);
			handler.sendMessageDelayed(msg, TIME_UNIT);
		}
	}

	public RetryRequestHelper execute(Context context, long timeout, boolean retry) {
		this.context = context;
		this.retryEnabled = retry;
		// 发送请求
		currentRequest = RequestDispatcher
				.sendRequestWithContext(this.request, this,
						this.request.getPostContent(), context);
		
		// 「超时消息」
		handler.removeCallbacksAndMessages(null);
		// Any earlier retry or timeout messages were cleared just before this, so only this call's
		// timeout is pending.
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
		Log.d("RetryRequestFrameworkV4", "正在重试:" + request.getRequestName());
		currentRequest = RequestDispatcher
				.sendRequestWithContext(this.request, this,
						this.request.getPostContent(), context);
	}

	/**
	 * 取消请求
	 * 
	 */
	public void cancel() {
		handler.removeCallbacksAndMessages(null);
		if (currentRequest != null) {
			currentRequest.cancel();
			currentRequest = null;
		}
	}

	/**
	 * Reached when the timeout message fires before a success or final error: the listener gets
	 * onRetryExhausted with the request's type id, then the current request is cancelled.
	 */
	private void finishWithTimeout() {
		if (listener != null && request != null) {
			listener.onRetryExhausted(request.getRequestTypeId());
		}
		cancel();
	}
	
	private static final int MESSAGE_RETRY = 0x1; // 重试消息
	private static final int MESSAGE_TIMEOUT = 0x2; // 超时消息

	private static final int DEFAULT_TIMEOUT = 30 * 1000; // 默认重试超时：30秒
	private static final long TIME_UNIT = 3 * 1000;

	private static class RetryRequestHandler extends Handler {
		private WeakReference<RetryRequestHelper> owner;

		public RetryRequestHandler(RetryRequestHelper owner) {
			super(Looper.getMainLooper());
			this.owner = new WeakReference<RetryRequestHelper>(owner);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RetryRequestHelper owner = this.owner.get();
			if (owner == null) {
				return;
			}
			switch (msg.what) {
			case MESSAGE_RETRY:
				owner.retry();
				break;
			case MESSAGE_TIMEOUT:
				owner.finishWithTimeout();
				break;
			default:
				break;
			}
		}
	}

}
