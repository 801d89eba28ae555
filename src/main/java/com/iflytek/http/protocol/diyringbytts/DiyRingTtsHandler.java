/*
 * Handles the text-to-speech ring exchange. buildUrl asks the session's API client for the DIY
 * ring URL, and parseResponse turns the reply bytes into a result with DiyRingTtsResultParser.
 */
package com.iflytek.http.protocol.diyringbytts;

import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.ui.SessionManager;
import com.iflytek.utility.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 文字转语音请求的处理handler。
 *
 * @see BaseRequest
 */
public class DiyRingTtsHandler extends AbstractHttpRequest {

	@Override
	protected BaseResult parseResponse(ByteArrayOutputStream data) {
		// Both parse exceptions are printed and swallowed, so a reply that fails to parse yields
		// null instead of throwing an exception.
		BaseResult result = null;
		
		try {
			result = new DiyRingTtsResultParser().parse(data);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected String buildUrl(BaseRequest request, String outerUrl, 
			boolean addImei, boolean addHardWareInfo) {
		String tmp_httpurl = null;
		
		tmp_httpurl = SessionManager.getInstance().getApiClient().getDiyRingUrl(outerUrl, addImei, addHardWareInfo);
		AppLog.logError("********url**********", tmp_httpurl);
		return tmp_httpurl;
	}

}
