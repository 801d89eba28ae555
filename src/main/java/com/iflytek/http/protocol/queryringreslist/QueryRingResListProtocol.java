/*
 * Fetches a page of ring resources. buildUrl asks the session's API client for the query URL for
 * the given target, GET/POST mode and parameter flag. parseResponse hands the returned bytes to
 * QueryRingResListParser and casts its result to QueryRingResListResult.
 */
package com.iflytek.http.protocol.queryringreslist;

import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.ui.SessionManager;
import com.iflytek.utility.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取酷音资源列表
 * 
 */
public class QueryRingResListProtocol extends AbstractHttpRequest
{

	@Override
	protected String buildUrl(BaseRequest request, final String requestTarget, final boolean hasParam, final boolean isPost)
	{
		String url = SessionManager.getInstance().getApiClient().getQueryResPageUrl(requestTarget, hasParam, isPost);

		AppLog.logError("********url**********", url);

		return url;
	}

	@Override
	protected BaseResult parseResponse(final ByteArrayOutputStream data)
	{
		QueryRingResListParser parser = new QueryRingResListParser();
		// This empty result is what callers get when parsing throws, because both exception kinds
		// are only printed and never rethrown, so callers never receive null from here.
		QueryRingResListResult result = new QueryRingResListResult();
		try
		{
			result = (QueryRingResListResult) parser.parse(data);

		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
