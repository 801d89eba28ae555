/*
 * Fetches configuration over HTTP. buildUrl asks the session's API client for the config URL and
 * logs it, and parseResponse hands the response bytes to ConfigInfoParser and returns the parsed
 * ConfigInfo.
 */
package com.iflytek.http.protocol.loadconfig;

import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.ui.SessionManager;
import com.iflytek.utility.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class LoadConfigProtocol extends AbstractHttpRequest {

	public LoadConfigProtocol() {
	}

	@Override
	protected String buildUrl(BaseRequest request, String apiName, boolean hasUrlArugument, boolean v5Interface) {

		String str = SessionManager.getInstance().getApiClient().getConfigUrl(apiName, hasUrlArugument, v5Interface);
		AppLog.logError("********url**********", str);
		return str;
	}

	@Override
	protected BaseResult parseResponse(ByteArrayOutputStream byteArrayOutputStream) {
		ConfigInfo configInfo = null;
		try {
			// On an XML or IO error the stack trace is printed and null is returned, so callers
			// must handle a null result.
			configInfo = ConfigInfoParser.parse(byteArrayOutputStream);
		} catch (XmlPullParserException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return configInfo;
	}

}
