/*
 * Merges concurrent operator-point (opt info) queries, and separately business-status queries, so
 * that only one request of each kind is in flight. While a query is running, later callers are
 * only queued as weak references and receive the running query's result, whatever phone number
 * they passed. When idle, a call queues its callback, cancels any leftover handle, raises the
 * running flag and starts a VolleyRetryHelper request. The response handler clears the flag and
 * handle, writes the outcome into RingStatusCache, then drains the whole queue, notifying each
 * callback that is still reachable.
 */
package com.iflytek.business.model;

import android.text.TextUtils;

import com.iflytek.business.contract.OptQueryContract.OptInfoCallback;
import com.iflytek.business.contract.OptQueryContract.StatusCallback;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.http.protocol.VolleyRetryHelper;
import com.iflytek.http.protocol.q_opinfo.OptInfoRequest;
import com.iflytek.http.protocol.q_opinfo.OptInfoResult;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusRequest;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.utility.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 运营点查询请求
 * 各个页面请求运营点不要直接发，统一调用此工具类
 * 好处是同时发生请求时过滤重复请求
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class DataRequestHelper {

	/**
	 * Singleton
	 */
	private static DataRequestHelper instance;

	// Handle of the in-flight opt info request; it is set when a query starts and nulled in its
	// response handler.
	private VolleyRetryHelper optInfoRequest;

	// True from the start of an opt info request until its response arrives; while true, new calls
	// only join the queue.
	private boolean optInfoRunning = false;

	private boolean bizStatusRunning = false;

	// Callbacks waiting for the current opt info result. Weak references let a closed page be
	// collected while it waits; every entry is removed when a response is handled.
	private List<WeakReference<OptInfoCallback>> optInfoCallbacks = new ArrayList<WeakReference<OptInfoCallback>>();

	private List<WeakReference<StatusCallback>> bizStatusCallbacks = new ArrayList<WeakReference<StatusCallback>>();

	// Handle of the in-flight business status request, managed the same way as optInfoRequest.
	private VolleyRetryHelper bizStatusRequest;

	// Lazily creates the single instance under a class lock; the second null check stops two
	// threads that both saw null from each creating one.
	public static DataRequestHelper getInstance() {
		if (instance == null) {
			synchronized (DataRequestHelper.class) {
				if (instance == null) {
					instance = new DataRequestHelper();
				}
			}
		}
		return instance;
	}

	private DataRequestHelper() {
		;
	}

	// A null callback still starts a query when none is running, which only refreshes
	// RingStatusCache; if one is already running, a null callback makes the call a no-op.
	public void queryOptInfo(final String phoneNum,
			final OptInfoCallback callback) {
		boolean requesting = this.optInfoRunning;
		if (requesting) {
			// 正在请求中，则不再请求
			AppLog.logError(this.getTAG(), "requestOptInfo: "
					+ "正在查询" + phoneNum + "运营点信息...");
			if (callback != null) {
				AppLog.logError(this.getTAG(), "list:" + this.optInfoCallbacks + "00who: " + callback.getClass().getSimpleName());
				this.optInfoCallbacks.add(new WeakReference<OptInfoCallback>(
						callback));
			}
		} else {

			// 不在请求中，则发起请求
			if (callback != null) {
				AppLog.logError(this.getTAG(), "11who: " + callback.getClass().getSimpleName());
				this.optInfoCallbacks.add(new WeakReference<OptInfoCallback>(
						callback));
			}

			// Drops any handle still held before it is replaced by the new request.
			if (this.optInfoRequest != null) {
				this.optInfoRequest.cancel();
			}

			// Raised before the request starts, so any call made meanwhile is queued instead of
			// sending a second request.
			this.optInfoRunning = true;
			AppLog.logError(this.getTAG(), "开始查询用户 " + phoneNum + " 的运营点信息..." + this.optInfoCallbacks.size());
			final OptInfoRequest optInfoReq = new OptInfoRequest(phoneNum,
					false, "0");
			this.optInfoRequest = new VolleyRetryHelper(optInfoReq,
					new RequestBridge.RequestCallback() {

						@Override
						public void onVolleyResponse(BaseResult result,
								int errorCode, boolean timeout) {
							// State is reset before callbacks run, so a callback can start a fresh
							// query.
							DataRequestHelper.this.optInfoRequest = null;
							DataRequestHelper.this.optInfoRunning = false;
							// Success needs a successful OptInfoResult whose mPhoneNum is
							// non-empty and equal to the queried number; for example, a reply for
							// "B" to a query for "A" takes the failure branch.
							boolean succ = (result != null) && (result.requestSuccess())
									&& (result instanceof OptInfoResult)
									&& (!TextUtils.isEmpty(((OptInfoResult)result).mPhoneNum))
									&& (((OptInfoResult)result).mPhoneNum.equals(phoneNum));
							if (succ && result instanceof OptInfoResult) {
								// The final true also persists the result through RingOptStore.
								RingStatusCache.getInstance().setOptInfo(
										phoneNum, (OptInfoResult) result, true);
								AppLog.logError(DataRequestHelper.this.getTAG(), "list:" + DataRequestHelper.this.optInfoCallbacks + "查询运营点信息成功" + DataRequestHelper.this.optInfoCallbacks.size());
								if (!DataRequestHelper.this.optInfoCallbacks.isEmpty()) {
									// Each entry is removed as it is visited, so the list ends
									// empty and every queued callback is notified once; cleared
									// references are only logged.
									for (Iterator<WeakReference<OptInfoCallback>> it = DataRequestHelper.this.optInfoCallbacks
											.iterator(); it.hasNext();) {
										WeakReference<OptInfoCallback> callbackRef = it
												.next();
										it.remove();
										if (callbackRef != null) {
											OptInfoCallback optCallback = callbackRef
													.get();
											if (optCallback != null) {
												optCallback
														.onQueryOptInfoSuccess(
																((OptInfoResult) result).mOptNode,
																phoneNum);
											} else {
												AppLog.logError(DataRequestHelper.this.getTAG(), "弱引用为空了...");
											}
										} else {
											AppLog.logError(DataRequestHelper.this.getTAG(), "onVolleyResponse: 弱引用没了");
										}
									}
								}
								
							} else {
								AppLog.logError(DataRequestHelper.this
										.getTAG(), "list:" + DataRequestHelper.this.optInfoCallbacks + "查询运营点失败" + DataRequestHelper.this.optInfoCallbacks.size());
								// On failure, a null result clears the in-memory opt info and
								// removes the stored result for this number.
								RingStatusCache.getInstance().setOptInfo(
										phoneNum, null, false);

								if (!DataRequestHelper.this.optInfoCallbacks.isEmpty()) {
									for (Iterator<WeakReference<OptInfoCallback>> it = DataRequestHelper.this.optInfoCallbacks
											.iterator(); it.hasNext();) {
										WeakReference<OptInfoCallback> callbackRef = it
												.next();
										it.remove();
										if (callbackRef != null) {
											OptInfoCallback optCallback = callbackRef
													.get();
											if (optCallback != null) {
												optCallback
														.onQueryOptInfoFailed(timeout);
											}

										}
									}
								}
							}
						}
					}).execute(0L);
		}
	}

	// Uses the same merging scheme as queryOptInfo, but success needs only a successful
	// QueryUserRingStatusResultV5; the result's number is not compared with phoneNum.
	public void queryBizStatus(final String phoneNum,
			final StatusCallback callback) {
		if (this.bizStatusRunning) {
			AppLog.logError(this.getTAG(), "requestBizStatus: "
					+ "正在查询" + phoneNum + "业务状态...");
			if (callback != null) {
				this.bizStatusCallbacks.add(new WeakReference<StatusCallback>(
						callback));
			}
		} else {
			if (callback != null) {
				this.bizStatusCallbacks.add(new WeakReference<StatusCallback>(
						callback));
			}

			if (this.bizStatusRequest != null) {
				this.bizStatusRequest.cancel();
			}
			this.bizStatusRunning = true;
			AppLog.logError(this.getTAG(), "requestBizStatus: "
					+ "开始查询用户" + phoneNum + "的业务状态...");

			QueryUserRingStatusRequest request = new QueryUserRingStatusRequest(
					phoneNum, "3");
			this.bizStatusRequest = new VolleyRetryHelper(request,
					new RequestBridge.RequestCallback() {

						@Override
						public void onVolleyResponse(BaseResult result,
								int errorCode, boolean timeout) {
							DataRequestHelper.this.bizStatusRunning = false;
							DataRequestHelper.this.bizStatusRequest = null;
							boolean succ = (result != null) && (result.requestSuccess())
									&& (result instanceof QueryUserRingStatusResultV5);
							if (succ) {
								// setRingStatus tags the result with phoneNum, which
								// getRingStatusByTag later matches.
								RingStatusCache.getInstance().setRingStatus(
										phoneNum,
										(QueryUserRingStatusResultV5) result);
								if (!DataRequestHelper.this.bizStatusCallbacks.isEmpty()) {
									for (Iterator<WeakReference<StatusCallback>> it = DataRequestHelper.this.bizStatusCallbacks
											.iterator(); it.hasNext();) {
										WeakReference<StatusCallback> callbackRef = it
												.next();
										it.remove();
										if (callbackRef != null) {
											StatusCallback statusCallback = callbackRef
													.get();
											if (statusCallback != null) {
												statusCallback
														.onQueryStatusSuccess((QueryUserRingStatusResultV5) result);
											}

										}
									}
								}
							} else {
								
								// Unlike the opt info path, a failure leaves the cached ring
								// status untouched and only notifies the queued callbacks.
								if (!DataRequestHelper.this.bizStatusCallbacks.isEmpty()) {
									for (Iterator<WeakReference<StatusCallback>> it = DataRequestHelper.this.bizStatusCallbacks
											.iterator(); it.hasNext();) {
										WeakReference<StatusCallback> callbackRef = it
												.next();
										it.remove();
										if (callbackRef != null) {
											StatusCallback statusCallback = callbackRef
													.get();
											if (statusCallback != null) {
												statusCallback
														.onQueryStatusFailed(timeout);
											}

										}
									}
								}
							}
						}
					}).execute(0L);
		}
	}

	private String getTAG() {
		return "DataRequestHelper";
	}
}
