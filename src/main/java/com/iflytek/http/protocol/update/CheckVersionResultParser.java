/*
 * Reads a version-check XML reply into a CheckVersionResult, copying status, description, update
 * flag, update text, version and download URL from their tags. Parsing starts at the parser's
 * current event and ends at the closing result tag or at the end of the document.
 */
package com.iflytek.http.protocol.update;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ResultParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckVersionResultParser extends ResultParser {

	@Override
	protected BaseResult parse(XmlPullParser parser) throws XmlPullParserException, IOException {

		CheckVersionResult result = new CheckVersionResult();
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String nodeName = parser.getName();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				// These child tags are compared case-sensitively, while the closing "result" tag
				// below is matched ignoring case.
				if ("status".equals(nodeName)) {
					result.setStatus(XmlTagUtils.readTagText(parser, "status"));
				} else if ("descinfo".equals(nodeName)) {
					result.setDescInfo(XmlTagUtils.readTagText(parser, "descinfo"));
				} else if ("needupdate".equals(nodeName)) {
					result.setNeedUpdate(XmlTagUtils.readTagText(parser, "needupdate"));
				} else if ("updateinfo".equals(nodeName)) {
					result.setUpdateInfo(XmlTagUtils.readTagText(parser, "updateinfo"));
				} else if ("updateversion".equals(nodeName)) {
					result.setUpdateVersion(XmlTagUtils.readTagText(parser, "updateversion"));
				} else if ("downurl".equals(nodeName)) {
					result.setDownloadUrl(XmlTagUtils.readTagText(parser, "downurl"));
				}

			default:
				break;
			}

			// 读到标签结束点时跳出循环
			if (eventType == XmlPullParser.END_TAG && "result".equalsIgnoreCase(nodeName)) {
				// Leaving here keeps the parser on the closing result tag instead of reading past
				// it.
				break;
			}
			// Advances only after the end check, so each event is examined exactly once.
			eventType = parser.next();
		}
		return result;
	}

}
