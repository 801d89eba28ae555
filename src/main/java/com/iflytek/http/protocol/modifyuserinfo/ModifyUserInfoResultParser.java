/*
 * Reads the XML reply to a user-info update into a ModifyUserInfoResult by walking pull-parser
 * events until the closing result tag or the end of the document. Status, return code and
 * description are read as tag text, and userinfo and accountinfo elements are handed to their own
 * parsers.
 */
package com.iflytek.http.protocol.modifyuserinfo;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.loadconfig.UserInfo;
import com.iflytek.http.protocol.querydymlist.AccountInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ModifyUserInfoResultParser extends ResultParser {

	@Override
	protected BaseResult parse(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		ModifyUserInfoResult result = new ModifyUserInfoResult();
		int type;
		// Checks the current event before advancing, so a parser already sitting on a start tag is
		// handled. The status, returncode and returndesc tags must match case exactly, while
		// userinfo, accountinfo and result are matched ignoring case.
		while ((type = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
			String tag = parser.getName();
			String tagTxt = null;
			if (type == XmlPullParser.START_TAG) {
				if ("status".equals(tag)) {
					tagTxt = XmlTagUtils.readTagText(parser, "status");
					result.setStatus(tagTxt);
				} else if ("returncode".equals(tag)) {
					tagTxt = XmlTagUtils.readTagText(parser, "returncode");
					result.setReturnCode(tagTxt);
				} else if ("returndesc".equals(tag)) {
					tagTxt = XmlTagUtils.readTagText(parser, "returndesc");
					result.setReturnDesc(tagTxt);
				} else if ("userinfo".equalsIgnoreCase(tag)) {
					UserInfo userInfo = UserInfo.parseUserInfo(parser);
					result.setUserInfo(userInfo);
				} else if ("accountinfo".equalsIgnoreCase(tag)) {
					AccountInfo ai = AccountInfo.parse(parser, tag);
					result.setAccountInfo(ai);
				}
			}
			// Anything after the closing result tag is left unread. Unlisted tags are stepped over
			// one event at a time, so their children are still visited.
			if (type == XmlPullParser.END_TAG
					&& "result".equalsIgnoreCase(tag)) {
				break;
			}
			type = parser.next();
		}
		return result;
	}

}
