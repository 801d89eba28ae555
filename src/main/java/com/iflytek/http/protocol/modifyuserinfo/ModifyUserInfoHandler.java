/*
 * Sends the modify-user-info request. The URL comes from the session's API client, and the XML
 * response bytes are turned into a result by ModifyUserInfoResultParser.
 */
package com.iflytek.http.protocol.modifyuserinfo;

import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.ui.SessionManager;
import com.iflytek.utility.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ModifyUserInfoHandler extends AbstractHttpRequest {

	@Override
	protected String buildUrl(BaseRequest request, String url,boolean isUseQueryAPI,
			boolean useHttps) {
		// The API client builds the final URL from the base url and the query-API and HTTPS flags,
		// and the URL is logged before it is returned.
		String apiUrl =SessionManager.getInstance().getApiClient().getModifyUserInfoUrl(url,isUseQueryAPI,useHttps);
		AppLog.logError("******url******", apiUrl);
		return apiUrl;
	}

	@Override
	protected BaseResult parseResponse(ByteArrayOutputStream result) {
		ModifyUserInfoResultParser parser = new ModifyUserInfoResultParser();
		// Stays null when parsing throws, so on malformed XML or a read error the caller receives
		// null.
		BaseResult _result =null;
		try {
			_result = parser.parse(result);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return _result;
	}

}
