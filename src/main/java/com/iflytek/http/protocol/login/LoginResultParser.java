/*
 * Walks a login reply with a pull parser and copies status, return code, description, user info,
 * account info, added coins and token into a LoginResult. Tags it does not recognise are skipped.
 */
package com.iflytek.http.protocol.login;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.loadconfig.UserBusinessInfo;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.utility.SafeParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoginResultParser extends ResultParser {

	@Override
	protected BaseResult parse(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
		LoginResult result = new LoginResult();

		int eventType = xmlPullParser.getEventType();
		// Steps event by event from the parser's current position until the document ends or the
		// closing result tag is met. A reply that lacks some tags still yields a partly filled
		// result.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String tagName = xmlPullParser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("status".equals(tagName)) {
					result.setStatus(XmlTagUtils.readTagText(xmlPullParser, "status"));
				} else if ("returncode".equals(tagName)) {
					result.setReturnCode(XmlTagUtils.readTagText(xmlPullParser, "returncode"));
				} else if ("returndesc".equals(tagName)) {
					result.setReturnDesc(XmlTagUtils.readTagText(xmlPullParser, "returndesc"));
				} else if ("userinfo".equalsIgnoreCase(tagName)) {
					result.setUserBussnessInfo(UserBusinessInfo.parse(xmlPullParser));
				} else if ("accountinfo".equalsIgnoreCase(tagName)) {
					result.setAccountInfo(AccountInfo.parse(xmlPullParser, tagName));
				} else if ("addmoney".equalsIgnoreCase(tagName)) {
					result.mCoin = SafeParser.parseInt(XmlTagUtils.readTagText(xmlPullParser, "addmoney"));
				} else if ("token".equalsIgnoreCase(tagName)) {
					result.mToken = XmlTagUtils.readTagText(xmlPullParser, "token");
				}
				break;
			}

			// This check runs after the switch, so parsing stops at the closing result tag and
			// reads nothing beyond it.
			if (eventType == XmlPullParser.END_TAG && "result".equalsIgnoreCase(tagName)) {
				break;
			}

			eventType = xmlPullParser.next();
		}

		return result;
	}

}
