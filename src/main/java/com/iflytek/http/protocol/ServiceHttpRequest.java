/*
 * Issues a request for a named module method: buildUrl asks the shared API client for a V5 URL
 * from methodName, buildUrlWithParams adds moduleName and parameters, and parseResponse hands the
 * body to the supplied parser.
 */
package com.iflytek.http.protocol;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.ui.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 基于服务的HTTP请求
 * 
 *
 */
public class ServiceHttpRequest extends AbstractHttpRequest {
    private String moduleName;
    private String methodName;

    /**
     * -1 leaves the downloader's default; a subclass may set it.
     */
    protected long timeout = -1;
    protected ResultParser parser;

    public ServiceHttpRequest(String moduleName, String methodName, ResultParser parser) {
        this.moduleName = moduleName;
        this.methodName = methodName;
        this.parser = parser;
    }

    public long getTimeout() {
        return timeout;
    }

    @Override
    protected String buildUrl(BaseRequest request, String caller,
            boolean useEncrypt, boolean noneZip){
        return SessionManager.getInstance().getApiClient().buildV5Url(methodName, caller, useEncrypt, noneZip);
    }
    
    protected String buildUrlWithParams(ProtocolParams protocolParams){
        return SessionManager.getInstance().getApiClient().buildUrlWithParams(moduleName, methodName, protocolParams);
    }

    @Override
    protected BaseResult parseResponse(ByteArrayOutputStream output)
    {
		try {
			return parser.parse(output);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Null on parse errors; AbstractHttpRequest still passes it to the listener as the result.
		return null;
    }

}
