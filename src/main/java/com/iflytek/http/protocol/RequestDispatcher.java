/*
 * Static entry points that turn post content into request bytes and hand them to the request's own
 * AbstractHttpRequest through execute. sendRequest gzips plain UTF-8 bytes without encryption,
 * while sendPostRequest encrypts with a key built from a fresh nonce and then gzips, unless the
 * request asks to keep data unzipped. Each returns the handler it started, or null when
 * postContent is null or any exception is thrown on the way.
 */
package com.iflytek.http.protocol;

import android.content.Context;

import com.iflytek.ui.MyApplication;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.ByteEncryptor;
import com.iflytek.utility.GzipUtils;
import com.iflytek.utility.SecurityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 中转分配类
 */
public class RequestDispatcher {
	public static final AbstractHttpRequest sendRequest(BaseRequest request,
			HttpRequestListener listener, String postContent) {
		AbstractHttpRequest client = null;

		if (postContent == null) {
			return null;
		}
		// Stays true unless compression throws, in which case the uncompressed UTF-8 bytes are
		// sent and execute is told so.
		boolean isZip = true;
		AppLog.logError("somusic nodes", postContent);
		try {

			client = request.getRequestHandler();
			byte[] body = postContent.getBytes("utf-8");
			try {
				ByteArrayOutputStream bodyOut = new ByteArrayOutputStream();
				bodyOut.write(body);
				ByteArrayOutputStream out = GzipUtils.compress(bodyOut);
				body = out.toByteArray();
				bodyOut.close();
				out.close();
			} catch (IOException e) {
				// 异常时不压缩
				isZip = false;
			}
			AbstractHttpRequest instance = client;
			BaseRequest protocol = request;
			HttpRequestListener listener2 = listener;
			byte[] data = body;
			Context context = MyApplication.getInstance();
			boolean encryption = false;
			// The nonce argument is the fixed string 000, and encryption is off for this path.
			instance.execute(protocol, listener2, data, "000", context,
					isZip, encryption);
		} catch (Exception e) {
			client = null;
		}
		return client;
	}

	/**
	 * 发送post请求,远程请求的主入口
	 */
	public static final AbstractHttpRequest sendRequestWithContext(
			BaseRequest request, HttpRequestListener listener,
			String postContent, Context mContext) {
		// Delegates with a null tag.
		AbstractHttpRequest client = sendPostRequest(request, listener,
				postContent, mContext, null);
		return client;
	}

	/**
	 * 发送post请求,远程请求的主入口
	 */
	public static final AbstractHttpRequest sendPostRequest(BaseRequest request, HttpRequestListener listener,
			String postContent, Context mContext, Object tag) {
		if (postContent == null) {
			return null;
		}
		AppLog.logError("somusic post:", postContent);

		MyApplication application = MyApplication.getInstance();
		AbstractHttpRequest client = null;
		try {
			boolean isZipUp = true;
			boolean isEncrypt = true;
			client = request.getRequestHandler();
			client.setTag(tag);
			// isKeepNotZip turns off both compression and the encrypt flag; the key is then built
			// with its third argument set to true.
			if (request.isKeepNotZip()) {// 不加密不压缩上报数据
				isZipUp = isEncrypt = false;
			}
			byte[] content = null;
			String nonce = SecurityUtils.generateToken();
			byte[] key = SecurityUtils.buildKey(application, nonce, !isEncrypt);
			content = postContent.getBytes("utf-8");// 先转码
			byte[] bookbytes = ByteEncryptor.encrypt(content, key);// ##### 编码
			if (isZipUp) {
				try {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					body.write(bookbytes);
					ByteArrayOutputStream out = GzipUtils.compress(body);
					bookbytes = out.toByteArray();
					body.close();
					out.close();
				} catch (IOException e) {
					// 异常时不压缩
					isZipUp = false;
				}
			}
			// The same nonce used for the key goes to execute, along with the final zip and
			// encrypt flags.
			client.execute(request, listener, bookbytes, nonce, application,
					isZipUp, isEncrypt);
		} catch (Exception e) {
			client = null;
		}
		
		return client;
	}
}
