/*
 * Turns a raw reply body into an HttpResponse. decodeBody takes the payload bytes, gunzips them
 * when possible and decodes them as UTF-8, then fastjson maps the text onto the result class given
 * at construction. parseResult logs parse failures, while parseResponse drops them silently, and
 * both return null for an empty body.
 */
package com.iflytek.http.protocol.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.iflytek.framework.http.HttpResponse;
import com.iflytek.http.ResponseParser;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.GzipUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class SmartResultParser implements ResponseParser {
	private Class<?> resultClass;

	public SmartResultParser(Class<?> resultClass) {
		if (resultClass.isAssignableFrom(HttpResponse.class)) {
			throw new IllegalArgumentException("类[" + resultClass.getName() + "]必须继承自BaseHttpResult");
		}
		this.resultClass = resultClass;
	}
	
	/**
	 * Uses payloadLength bytes when it is positive, otherwise the whole array. For example, a
	 * 100-byte buffer with payloadLength 60 reads only the first 60 bytes.
	 */
	private String decodeBody(byte[] rawBody,long payloadLength){
		if (rawBody == null) {
			return null;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try{
			os.write(rawBody, 0, (int) (payloadLength > 0 ? payloadLength : rawBody.length));
			
			// keeps the raw bytes when decompression fails
			try {
				os = GzipUtils.decompress(os);
			} catch (IOException e) {
                e.printStackTrace();
			}
			
			return new String(os.toByteArray(), "UTF-8");
		}catch(Exception ex){
			// Any other failure, such as a payloadLength larger than the array, makes the method
			// return null.
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	public Object parseResult(Request request, int errorCode, long payloadLength, byte[] rawBody, Map headers) {
		HttpResponse baseResult = null;
		String body = decodeBody(rawBody, payloadLength);
        // An empty or undecodable body returns null before any JSON parsing.
        if(TextUtils.isEmpty(body)){
            return baseResult;
        }
        try{
            AppLog.logError("smartcall","request url:"+request.getUrl()+"\nret content:"+ body+"\nret header:"+request.getHeaders());	
			// A JSON error is logged, and the result stays null.
			baseResult = (HttpResponse)JSON.parseObject(body, resultClass);
		} catch (Exception e) {
            AppLog.logError("smartcall", "parse result failed, url:" + request.getUrl() + " class:" + resultClass.getName() + " error:" + e);
            e.printStackTrace();
        }

		return baseResult;
	}

	public HttpResponse parseResponse(Request request, int errorCode, long payloadLength, byte[] rawBody, Map headers){
		String body = decodeBody(rawBody, payloadLength);
		if(TextUtils.isEmpty(body)){
			return null;
		}
		HttpResponse baseResult = null;
        try {
            AppLog.logError("smartcall","request url:"+request.getUrl()+"\nret content:"+ body+"\nret header:"+request.getHeaders());
            baseResult = (HttpResponse)JSON.parseObject(body, resultClass);
        } catch (Exception ignore) {
        }
		return baseResult;
	}

}
