/*
 * Builds one SystemMessage from a pull parser positioned inside a message element: parse copies
 * the text of known child tags into the public fields and hands a bindinfo child to
 * BindInfo.parse. getAuthorUrl then reads the head picture URL from that bound info.
 */
package com.iflytek.http.protocol.querysysmessage;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.http.protocol.querydymlist.BindInfo;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SystemMessage implements Serializable {
	public String mId;

	public String mContent;

	public String mTime;

	public BindInfo mBindInfo;
	
	public String mType;

	/**
	 * Returns null when no bindinfo element was parsed, so callers must handle a missing picture
	 * URL.
	 */
	public String getAuthorUrl() {
		if (mBindInfo != null)
			return mBindInfo.mHeadPicUrl;
		return null;
	}

	public final static SystemMessage parse(XmlPullParser parser,
			String parentTag) throws XmlPullParserException, IOException {
		SystemMessage message = new SystemMessage();
		int eventType = parser.getEventType();

		String currentTag = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {

			currentTag = parser.getName();
			// Text and other nameless events have no tag name and are skipped before reaching the
			// switch.
			if (currentTag == null) {
				eventType = parser.next();
				continue;
			}
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				if ("id".equalsIgnoreCase(currentTag)) {
					message.mId = XmlTagUtils.readTagText(parser, currentTag);
				}else if ("content".equalsIgnoreCase(currentTag)) {
					message.mContent = XmlTagUtils.readTagText(parser,
							currentTag);
				} else if ("time".equalsIgnoreCase(currentTag)) {
					message.mTime = XmlTagUtils.readTagText(parser, currentTag);
				} else if ("bindinfo".equalsIgnoreCase(currentTag)) {
					message.mBindInfo = BindInfo.parse(parser, currentTag);
				} else if ("type".equalsIgnoreCase(currentTag)) {
					message.mType = XmlTagUtils.readTagText(parser, currentTag);
				}
				break;
			}
			case XmlPullParser.END_TAG: {
				// Ends at the closing tag named by parentTag, compared ignoring case, so parentTag
				// must not be null. Unknown tags are ignored, and a repeated tag overwrites the
				// earlier value.
				if (parentTag.equalsIgnoreCase(currentTag)) {
					return message;
				}
				break;
			}
			}
			eventType = parser.next();
		}
		return message;
	}
}
