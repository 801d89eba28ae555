/*
 * Sends a request whose path is given as url, choosing the API client's plain or V5 builder by
 * useAlternate, with an optional timeout, and parses the reply with the supplied parser.
 */
package com.iflytek.http.protocol;

import com.iflytek.ui.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 到指定的URL的HTTP请求
 * 
 *
 */
public class UrlHttpRequest extends AbstractHttpRequest {
	/*internel use*/
	private String url;
	/**
	 * When true, the URL is built with buildV5Url instead of buildUrl.
	 */
	private boolean useAlternate = false;
	protected ResultParser parser;
	/**
	 * -1 means no override; only the four-argument constructor sets another value.
	 */
	private long timeout = -1;

	public UrlHttpRequest(String url, ResultParser parser) {
		this.url = url;
		this.parser = parser;
		useAlternate = false;
	}

	public UrlHttpRequest(String url, ResultParser parser, boolean useAlternate) {
		this.url = url;
		this.parser = parser;
		this.useAlternate = useAlternate;
	}

	public UrlHttpRequest(String url, ResultParser parser, boolean useAlternate, long timeout) {
		this.url = url;
		this.parser = parser;
		this.useAlternate = useAlternate;
		this.timeout = timeout;
	}

	public long getTimeout() {
		return timeout;
	}

	@Override
    protected String buildUrl(BaseRequest request, String caller,
                              boolean useEncrypt, boolean noneZip) {
    	String requestUrl = null;
		// Both builders get the same url, caller, encryption and zip flags; only the builder
		// differs.
		if (!useAlternate) {
			requestUrl = SessionManager.getInstance().getApiClient().buildUrl(url, caller, useEncrypt, noneZip);
		} else {
			requestUrl = SessionManager.getInstance().getApiClient().buildV5Url(url, caller, useEncrypt, noneZip);
		}
        return requestUrl;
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

		// Parse exceptions are printed and null is returned, which the base class delivers to the
		// listener as the result.
		return null;
    }

}
