/*
 * Request variant that signs each send with a fresh token and a dash-free UUID nonce.
 * initVolleyParam either builds a GET URL carrying getProtocolParams as query parameters, or, for
 * POST, AES-encrypts the body with a key from token and nonce, gzips it and targets the service
 * URL. getCustomRequestHeader sends the same token and nonce, so it must be called after
 * initVolleyParam, which holds when RequestBridge builds the request.
 */
package com.iflytek.http.protocol;

import com.iflytek.bli.AppInfo;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.ui.SessionManager;
import com.iflytek.utility.AesEncryptor;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.GzipUtils;
import com.iflytek.utility.SecurityUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 使用加密协议的请求类
 */
public abstract  class SecureRequest extends ApiRequest{

	// 每次请求都随机生成的一个串
		private String nonce;
		
		// Token
		private String token;
	protected String pathPrefix = "";
	
	/**
	 * Values other than 0 and 1 leave mUrl and mContent untouched.
	 */
	public int requestMode =0;//0 get 请求，1 post请求
	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new ServiceHttpRequest(pathPrefix,  _requestName, getResultParser());
	}
	
	
	
	protected abstract ProtocolParams getProtocolParams();
	
	@Override
	public void initVolleyParam() {
		token = SecurityUtils.generateToken();//生成的Token
		nonce = UUID.randomUUID().toString();
		nonce = nonce.replace("-", "");
		
		if (requestMode == 0) {
			AbstractHttpRequest httpRequest = getRequestHandler();
			if (httpRequest != null && httpRequest instanceof ServiceHttpRequest)
			{
				mUrl = ((ServiceHttpRequest) httpRequest).buildUrlWithParams(getProtocolParams());
			}
		}else if (requestMode == 1) {//post方式
			buildEncryptedBody();
		}
	}
	
	private void buildEncryptedBody() {
		
		postContent = getPostContent();//获得请求的字段或请求包的body

		AppLog.logError("somusic", "request：" + postContent);
		// A blank body leaves mUrl and mContent as they were.
		if (StringUtils.isNotBlank(postContent))
		{
			String key = SecurityUtils.buildAesKey(token, nonce);
			byte[] content = null;
			try {
				content = AesEncryptor.encrypt(postContent, key);
				// 加密后的字节流再压缩
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				body.write(content);
				ByteArrayOutputStream out = GzipUtils.compress(body);
				if (out != null) {
					mContent = out.toByteArray();
					out.close();
				}
				body.close();
			} catch (Exception e) {
				// If compression fails, the encrypted bytes are sent uncompressed; if encryption
				// itself throws, content is still null, so mContent becomes null.
				mContent = content;
				e.printStackTrace();
			}
			mUrl = SessionManager.getInstance().getApiClient()
					.buildServiceUrl(_requestName, pathPrefix);
		}
	
	}
	

	@Override
	public Map<String, String> getCustomRequestHeader() {
		Map<String, String> customHeader = new HashMap<String, String>();
		customHeader.put("t", token);//Token
		customHeader.put("f", nonce);//随机字符串
		customHeader.put("sid", AppInfo.getInstance().getSessionId());//sessionId
	
		customHeader.put("Accept-Encoding", "gzip,*");
		return customHeader;
	}
}
