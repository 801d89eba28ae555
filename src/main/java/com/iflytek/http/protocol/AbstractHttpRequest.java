/*
 * Runs one HTTP request and hands the parsed result to a listener. execute builds the URL through
 * the subclass, records the API name and request type, and starts an HttpDownload into an
 * in-memory buffer with this object as its listener. On completion the buffer is gunzipped when
 * asked, replaced by local mock data in debug mock mode, parsed by the subclass and delivered by
 * handleResult; on error the listener gets the error code directly. The listener is held softly
 * and is skipped once cancel has run, so a collected or cancelled caller gets no callback.
 */
package com.iflytek.http.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.AppConfig;
import com.iflytek.http.HttpDownload;
import com.iflytek.test.LocalMockHelper;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.FileUtil;
import com.iflytek.utility.GzipUtils;
import com.iflytek.utility.log.LogConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

public abstract class AbstractHttpRequest implements HttpDownload.DownloadListener {

	/**
	 * Soft reference, so get() may return null once memory is reclaimed; both callbacks check for
	 * that.
	 */
	protected SoftReference<HttpRequestListener> callback;

	protected String apiName;
	
	protected Object tag;

	protected HttpDownload downloader = null;
	
	private ByteArrayOutputStream responseBuffer = null;
	
	protected boolean cancelled = false;

	protected int requestType = 0;

	/**
	 * Takes execute's noneZip argument as is; when true, onDownloadComplete gunzips the response.
	 */
	protected boolean zipped = false;

	/**
	 * 开始请求时间
	 */
	protected long startTime;

	public void setTag(Object tag)
	{
		this.tag = tag;
	}

	/**
	 * 初始化HTTP 下载类
	 */
	protected void initDownloader(byte[] postContent, Context context) {
		downloader = new HttpDownload(postContent, context);
	}

	/**
	 * 执行HTTP请求
	 */
	public void execute(BaseRequest request, HttpRequestListener listener,
			byte[] postContent, String caller, Context context, boolean useEncrypt,
			boolean noneZip) {
		AppLog.logError("liangma", "BaseRequest request :--->"+request.getRequestName());
		String requestUrl = buildUrl(request, caller, useEncrypt, noneZip);
		parseApiName(requestUrl);
		callback = new SoftReference<HttpRequestListener>(listener);
		requestType = request.getRequestTypeId();
		zipped = noneZip;

		initDownloader(postContent, context);
		long timeout = getTimeout();
		// A negative value, the default from getTimeout, leaves the downloader's own timeout in
		// place.
		if (timeout >= 0) {
			downloader.setTimeout(timeout);
		}
		// A new buffer per call; onDownloadComplete and handleResult close it.
		responseBuffer = new ByteArrayOutputStream();
		responseBuffer.reset();
		startTime = System.currentTimeMillis();
		downloader.startDownload(requestUrl, responseBuffer, this, postContent);
	}
	
	/**
	 * 解析接口名字
	 */
	public void parseApiName(String requestUrl) {
		// Cuts the URL before the first of .aspx?, do? or ? found in that order and keeps the last
		// path segment. Example: a/b/getList.aspx?x=1 gives getList. With no marker or no slash
		// before it, apiName keeps its previous value.
		int pos = requestUrl.indexOf(".aspx?");
		if (pos < 0) {
			pos = requestUrl.indexOf("do?");
			if (pos < 0) {
				pos = requestUrl.indexOf("?");
			}
		}
		
		if (pos >= 0) {
			String url = requestUrl.substring(0, pos);
			int ilasPos = url.lastIndexOf("/");
			if (ilasPos >= 0) {
				apiName = url.substring(ilasPos + 1);
			}
		}
	}
	
	/**
	 * 取消HTTP请求
	 */
	public void cancel() {
		cancelled = true;
		if (downloader != null) {
			downloader.cancel();
		}
	}

    @Override
    public void onDownloadStart(String url, long totalBytes, String contentType) {
    }

	/**
	 * 当请求响应时的消息
	 */
	@Override
	public void onDownloadComplete() {
		AppLog.logError("liangma", "请求完成");
		ByteArrayOutputStream myoutputStream = null;
		try {
			// 按需解压返回数据
			if (zipped) {
				try {
					// If decompression fails, the raw buffer is parsed instead.
					myoutputStream = GzipUtils.decompress(responseBuffer);
				} catch (IOException e) {
					e.printStackTrace();
					myoutputStream = responseBuffer;
				}
			} else
				myoutputStream = responseBuffer;

			// 使用mockAPI调试时，返回包是本地mock的数据
			if (LogConfig.isDebug && AppConfig.isMockFlag) {
				String mockResultString = LocalMockHelper.readMockResponse(apiName);
				if (!TextUtils.isEmpty(mockResultString)) {
					myoutputStream.reset();
					byte[] mockResult = mockResultString.getBytes("utf-8");
					myoutputStream.write(mockResult, 0, mockResult.length);
				}
			}
			AppLog.logError("somusic", "返回包:" + myoutputStream.toString());
			// Exceptions from parsing or handling are printed and swallowed, so the listener gets
			// no callback then; both buffers are closed in finally.
			BaseResult result = parseResponse(myoutputStream);
			handleResult(result);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtil.close(myoutputStream);
			FileUtil.close(responseBuffer);
		}
	}

	protected abstract BaseResult parseResponse(ByteArrayOutputStream output);
	
	protected abstract String buildUrl(BaseRequest request, String caller,
			boolean useEncrypt, boolean noneZip);

	/**
	 * @see HttpDownload.DownloadListener#onDownloadError(int,
	 *      java.lang.String)
	 */
	@Override
	public void onDownloadError(int errorCode, String errorMessage) {
		// Failures are reported without parsing; the duration counts from startTime set in
		// execute.
		HttpRequestListener callback_used = this.callback.get();

		if (callback_used != null && !cancelled) {
		    long totalDuration = System.currentTimeMillis() - startTime;
		    AppLog.logError("KuRing", "接口" + apiName + ": 请求失败，网络请求总耗时：" + totalDuration + "毫秒");

			callback_used.onHttpRequestError(errorCode, requestType, errorMessage);
		}
	}

	public long getTimeout() {
		// Negative means no override; subclasses return a value to set on the downloader.
		return -1;
	}

	protected void handleResult(BaseResult result) {
		try {
			responseBuffer.flush();
			responseBuffer.close();
			if (result != null)
			{
				result.setTag(tag);
				// Money is credited only for a successful result with positive mAddMoney, even
				// when the listener is already gone.
				if (result.requestSuccess() && result.mAddMoney > 0)
				{
					MyApplication.getInstance().addMoney(result.mAddMoney);
				}
			}
			HttpRequestListener callback_used = this.callback.get();
			// 异步请求的页面可能被回收了。
			if (callback_used != null && !cancelled) {
				long totalDuration = System.currentTimeMillis() - startTime;
				AppLog.logError("KuRing",
						"接口"+apiName+": 请求成功，网络请求(+XML解析)总耗时：" + totalDuration
								+ "毫秒");
				callback_used.onHttpRequestCompleted(result, requestType);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
