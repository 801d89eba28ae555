/*
 * Runs HTTP requests off the caller's thread and routes each outcome to a caller's Callback.
 * submit wraps the request in a RequestTask, which runs on a small thread pool, or inline on the
 * caller's thread when HttpDownload.syncMode was set at construction. The task registers itself
 * with RequestDispatcher as the listener. When it is reached with a result or an error, it calls
 * the Callback if that is still reachable, and otherwise may show the tag as a toast posted
 * through the pool's Handler.
 */
package com.iflytek.utility;

import android.os.Handler;
import android.widget.Toast;

import com.iflytek.http.HttpDownload;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.ui.MyApplication;

import java.lang.ref.SoftReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 后台线程池,用于发送一些可以在后台随时处理的Http请求
 */
public class BackgroundRequestPool {

	private final ThreadPoolExecutor executor;
	private final Handler callbackHandler;

	/**
	 * The no-argument Handler binds to the current thread's Looper, so this constructor needs a
	 * thread that has one, such as the main thread.
	 */
	public BackgroundRequestPool() {
		this(new Handler());
	}

	public BackgroundRequestPool(Handler handler) {
		this.callbackHandler = handler;
		// syncMode is read only here. When it is set, executor stays null and submit runs each
		// task on the calling thread.
		if (HttpDownload.syncMode)
			executor = null;
		else
			executor = new ThreadPoolExecutor(2, 3, 60L, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>());
	}

	public void submit(BaseRequest request,
			String tag, Object taskData, Callback callback) {
		RequestTask task = new RequestTask(request, tag, callbackHandler,
				taskData, callback);
		if (executor != null)
			executor.execute(task);
		else
			task.run();
	}

	public void shutdown() {
		if (executor != null)
			executor.shutdownNow();
	}

	/**
	 * 后台请求的回调接口
	 */
	public interface Callback {
		/**
		 * 请求完成
		 * 
		 * @param result
		 *            请求结果
		 * @param requestCode
		 *            请求号
		 * @param tag
		 *            请求标签
		 * @param taskData
		 *            数据
		 */
		void onBackgroundPoolRequestCompleted(BaseResult result,
				int requestCode, String tag, Object taskData);

		void onBackgroundPoolRequestError(int requestId, int errorCode,
				String rex, Object pTaskData);
    }

	private static final class RequestTask implements HttpRequestListener,
			Runnable {

		private BaseRequest request;
		private String tag;
		private Handler handler;
		/**
		 * Held softly, so a pending request does not keep the caller's objects alive. A cleared
		 * callback sends the outcome to the toast path, and cleared data is passed on as null.
		 */
		private SoftReference<Object> dataRef;
		private SoftReference<Callback> callbackRef;

		public RequestTask(BaseRequest request, String tag,
				Handler handler, Object taskData, Callback callback) {
			this.request = request;
			this.tag = tag;
			this.handler = handler;
			this.dataRef = new SoftReference<Object>(taskData);
			if (callback != null) {
				callbackRef = new SoftReference<Callback>(callback);
			}
		}

		@Override
		public void run() {
			try {
				sendRequest();
			} catch (Throwable e) {
				// 请求失败，取消请求
				if (httpCall != null) {
					httpCall.cancel();
				}
			}
		}

		private AbstractHttpRequest httpCall;

		private void sendRequest() {
			String postString = request.getPostContent();
			MyApplication app = MyApplication.getInstance();
			httpCall = RequestDispatcher.sendRequestWithContext(request,
					this, postString, app);
		}

		@Override
		public void onHttpRequestCompleted(BaseResult result, int requestCode) {
			Callback callBack = null;
			if (callbackRef != null) {
				callBack = callbackRef.get();
			}
			if (callBack != null) {
				Object taskData = dataRef.get();
				callBack.onBackgroundPoolRequestCompleted(result, requestCode,
						tag, taskData);
			} else if (result == null || result.requestFailed()) {
				// 无需回调，但该Task错误是需要通知用户
				if (tag != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MyApplication.getInstance(),
									tag, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}

		@Override
		public void onHttpRequestError(int requestId, int errorCode, String rex) {
			// On error with no reachable callback, the toast task is always posted, and the null
			// check on the tag happens inside it.
			Callback callBack = null;
			if (callbackRef != null) {
				callBack = callbackRef.get();
			}
			if (callBack != null) {
				Object taskData = dataRef.get();
				callBack.onBackgroundPoolRequestError(requestId, errorCode,
						tag, taskData);
			} else {
				// 后台无需回调，且该请求错误需要通知用户
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (tag != null)
							Toast.makeText(MyApplication.getInstance(),
									tag, Toast.LENGTH_SHORT)
									.show();
					}
				});
			}
		}
	}
}
