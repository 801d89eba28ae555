/*
 * Turns a query user info XML response into a QueryUserInfoResult. The loop reads status, return
 * code and description as text, and hands the userbussnessinfo, accountinfo and freetips elements
 * to their own parsers, which consume those subtrees before the loop continues.
 */
package com.iflytek.http.protocol.queryuserinfo;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.loadconfig.UserBusinessInfo;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QueryUserInfoParser extends ResultParser {
	
	@Override
	public BaseResult parse(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		QueryUserInfoResult result = new QueryUserInfoResult();
		int eventType = parser.getEventType();

		String currentTag = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {

			currentTag = parser.getName();
			if (currentTag == null) {
				eventType = parser.next();
				continue;
			}
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				// Tag names are compared ignoring case. Unknown tags are skipped, but the loop
				// still visits their children, and a repeated tag replaces the earlier value.
				if ("status".equalsIgnoreCase(currentTag)) {
					result.setStatus(XmlTagUtils.readTagText(parser, currentTag));
				} else if ("returncode".equalsIgnoreCase(currentTag)) {
					result.setReturnCode(XmlTagUtils.readTagText(parser, currentTag));
				} else if ("returndesc".equalsIgnoreCase(currentTag)) {
					result.setReturnDesc(XmlTagUtils.readTagText(parser, currentTag));
				} else if ("userbussnessinfo".equalsIgnoreCase(currentTag)) {
					result.setUserBussnessInfo(UserBusinessInfo.parse(parser));
				} else if ("accountinfo".equalsIgnoreCase(currentTag)) {
					result.setAccountInfo(AccountInfo.parse(parser, currentTag));
				} else if ("freetips".equalsIgnoreCase(currentTag)) {
					result.setFreeTips(FreeTips.parse(parser, currentTag));
				}
				break;
			}
			case XmlPullParser.END_TAG: {
				// Stops at the closing result tag; without one the loop runs to the end of the
				// document and returns whatever fields were set.
				if ("result".equalsIgnoreCase(currentTag)) {
					return result;
				}
				break;
			}
			}
			eventType = parser.next();
		}
		return result;
	}

}
