/*
 * Reads a text-to-speech reply from a pull parser into a DiyRingTTSResult. It fills the status,
 * return code, description and audio URL from their matching start tags and skips any other tag.
 */
package com.iflytek.http.protocol.diyringbytts;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ResultParser;

import java.io.IOException;

import activity.iflytek.com.commonlib.util.XmlTagUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 文字转语音返回解析
 *
 */
public class DiyRingTtsResultParser extends ResultParser {

	@Override
	public BaseResult parse(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		DiyRingTTSResult result = new DiyRingTTSResult();
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// The name is read once, before the switch, so the same value serves both the
			// start-tag match and the end-of-result check below.
			String tagName = parser.getName(); 
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("status".equals(tagName)) {
					result.setStatus(XmlTagUtils.readTagText(parser, "status"));
				} else if ("returncode".equals(tagName)) {
					result.setReturnCode(XmlTagUtils.readTagText(parser, "returncode"));
				} else if("returndesc".equals(tagName)){
					result.setReturnDesc(XmlTagUtils.readTagText(parser, "returndesc"));
				} else if("audiourl".equals(tagName)){
					result.setAudioUrl(XmlTagUtils.readTagText(parser, "audiourl"));
				}
				break;
			default:
				break;
			}
			// Parsing stops at the closing result tag (matched case-insensitively) or at the end
			// of the document, so content after that element is not read.
			if(eventType == XmlPullParser.END_TAG && "result".equalsIgnoreCase(tagName)){
				break;
			}
			eventType = parser.next();
		}
		return result;
	}

}
