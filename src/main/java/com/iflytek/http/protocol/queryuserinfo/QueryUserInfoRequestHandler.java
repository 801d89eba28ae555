/*
 * Sends the query user info request: buildUrl takes the address from the session's API client, and
 * parseResponse reads the response bytes with QueryUserInfoParser.
 */
package com.iflytek.http.protocol.queryuserinfo;

import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.ui.SessionManager;
import com.iflytek.utility.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取用户基本信息请求处理handler
 *  queryUserInfo
 * 
 */

public class QueryUserInfoRequestHandler extends AbstractHttpRequest {

	@Override
	protected String buildUrl(BaseRequest request, String backupUrl,
			boolean isHttps, boolean useBackupUrl) {
		String url = SessionManager.getInstance().getApiClient()
				.getQueryUserInfoUrl(backupUrl, isHttps, useBackupUrl);
		// Logs the chosen URL at error level.
		AppLog.logError("********url**********", url);
		return url;
	}

	@Override
	protected BaseResult parseResponse(ByteArrayOutputStream output) {
		// Parse errors are printed and swallowed, so callers receive null instead of an exception
		// when a response is malformed.
		BaseResult result = null;
		try {
			QueryUserInfoParser parser = new QueryUserInfoParser();
			result = parser.parse(output);
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
