/*
 * Fetches keyword-association results and serves them first from a process-wide LRU cache of 100
 * entries. On a cache hit the listener is called synchronously and nothing is sent. On a miss a
 * request is sent, and a one-second handler timer is keyed by the protocol's request type id; when
 * it fires, requests with mask 217 are cancelled. The callback stops the timer and either reports
 * an error or passes the result to onRequestCompleted, which caches non-empty results before
 * notifying.
 */
package com.iflytek.control.network;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.iflytek.cache.SizedLruCache;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.HttpCancelHelper;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.querysearchmatchword.AssociateProtocol;
import com.iflytek.http.protocol.querysearchmatchword.QuerySearchMatchWordResult;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.http.protocol.VolleyProtocolRequest;

/**
 * 封装网络请求，默认启动本地缓存功能
 *
 */
public class RequestNetRes {

	/**
	 * 网络请求回调接口
	 */
	public interface OnNetWorkListener {
		/**
		 * 网络请求完成
		 * 
		 * @param rets
		 */
		void onNetWorkComplete(QuerySearchMatchWordResult rets);
		
		/**
		 * 网络请求失败
		 * 
		 * @param code
		 * @param desc
		 */
		void onNetWorkError(String code, String desc);
	}
	
	/**
	 * mapKey : 联想关键字 , mapValue : 联想关键字对应的结果
	 */
	public static SizedLruCache<String, BaseResult> mSearchMatchMap = new SizedLruCache<String, BaseResult>(
			100);
    
	/**
	 * Delays the timeout messages; its message "what" is the request mask, so removeMessages can
	 * target one mask.
	 */
	private MyHandler mHandler = new MyHandler();
	/**
	 * Replaced on each requestSearchMatchWord call, so a response to an earlier request is
	 * delivered to the newest listener.
	 */
	private OnNetWorkListener mListener;
	
	private RequestBridge.RequestCallback mVolleyListener = new RequestBridge.RequestCallback() {
		@Override
		public void onVolleyResponse(BaseResult rets, int mask, boolean ioError) {

			// Stopping the timer first keeps a response that arrives within the delay from being
			// followed by the cancel in MyHandler.
			stopTimer(mask);
			switch (mask) {
			// Only mask 217 is dispatched; a response with any other mask only has its timer
			// stopped.
			case 217:
				if (ioError) {
					if (null != rets) {
						mListener.onNetWorkError(rets.getReturnCode(),rets.getReturnDesc());
					} else {
						mListener.onNetWorkError("-1","jdoe请求接口失败");
					}

				} else {
					// An HTTP-level success can still carry a failing return code, which is
					// reported through the error path.
					if (rets != null && rets.requestSuccess()) {
						onRequestCompleted(rets);
					} else if (null != rets) {
						mListener.onNetWorkError(rets.getReturnCode(),rets.getReturnDesc());
					} else {
						mListener.onNetWorkError("-1","请求接口失败");
					}
				}
				break;

			}
		}
	};

	public void requestSearchMatchWord(String keyword,
			OnNetWorkListener listener) {
		mListener = listener;

		// On a hit, hasLocalCache has already delivered the cached result, so no request or timer
		// is started.
		if (!hasLocalCache(keyword)) {
			AssociateProtocol protocol = new AssociateProtocol(keyword);
			VolleyProtocolRequest protocolHelper = RequestBridge.createRequest(
					protocol, mVolleyListener);
			protocolHelper.send();
			// The timer starts after send, so the one-second window covers the request in flight.
			startTimer(protocol.getRequestTypeId());
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 请求超时，取消联想词请求
			HttpCancelHelper.cancelRequests(217);
		}
	}

	private boolean hasLocalCache(String keyword) {
		QuerySearchMatchWordResult result = (QuerySearchMatchWordResult) mSearchMatchMap
				.get(keyword);

		boolean hasCache = false;
		// Only a non-empty result with a keyword counts as a hit; anything else falls through to
		// the network.
		if (result != null && !result.isEmpty()
				&& !StringUtils.isEmpty(result.mKeyWord)) {
			hasCache = true;

			if (mListener != null) {
				mListener.onNetWorkComplete(result);
			}
		}
		return hasCache;
	}

	private void startTimer(int mask) {
		startTimer(mask, 0);
	}

	private void startTimer(int mask, int defaultTime) {
		if (null != mHandler) {
			// A non-positive delay falls back to 1000 ms; startTimer(mask) passes 0 and so waits
			// one second.
			if (0 >= defaultTime) {
				defaultTime = 1000;
			}
			// Removing first restarts the timeout for a repeated mask instead of queuing a second
			// message.
			mHandler.removeMessages(mask);
			mHandler.sendEmptyMessageDelayed(mask, defaultTime);
		}
	}

	private void stopTimer(int mask) {
		if (null != mHandler) {
			mHandler.removeMessages(mask);
		}
	}

	/**
	 * 请求数据结束
	 */
	private void onRequestCompleted(BaseResult rets) {
		if (rets != null) {
			QuerySearchMatchWordResult matchRet = (QuerySearchMatchWordResult) rets;
			// Results with a blank keyword are dropped without notifying; empty results are
			// reported but not cached, so the next lookup goes to the network again.
			if (!StringUtils.isBlank(matchRet.mKeyWord)) {
				if (!matchRet.isEmpty()) {
					mSearchMatchMap.put(matchRet.mKeyWord, matchRet);
				}
				if (mListener != null) {
					mListener.onNetWorkComplete(matchRet);
				}
			}
		}
	}

	
	/**
	 * 处理退出
	 */
	public void onDestroy() {
		cancelRequest();
	}
	
	/**
	 * 取消所有请求
	 */
	public void cancelRequest() {
		int requestMask = 217;
		HttpCancelHelper.cancelRequests(requestMask);
	}
	
}
