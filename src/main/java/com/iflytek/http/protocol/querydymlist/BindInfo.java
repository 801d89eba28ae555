package com.iflytek.http.protocol.querydymlist;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A user as other screens show him: id, nickname and head picture. Passed to the works page
 * ("user" extra) and sent with system messages; AccountInfo adds the logged-in account.
 */
public class BindInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mId;

	public String mNickName;

	public String mHeadPicUrl;

	/**
	 * Reads from the current event up to the closing tag endTag (ignoring case), or to the end of
	 * the document.
	 */
	public static BindInfo parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
		BindInfo info = new BindInfo();
		info.readFrom(parser, endTag);
		return info;
	}

	protected void readFrom(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			if (name != null) {
				if (eventType == XmlPullParser.START_TAG) {
					readTag(parser, name);
				} else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase(endTag)) {
					return;
				}
			}
			eventType = parser.next();
		}
	}

	/**
	 * Reads one child node; returns false for a node this class does not know.
	 */
	protected boolean readTag(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
		if ("userid".equalsIgnoreCase(name)) {
			mId = XmlTagUtils.readTagText(parser, name);
		} else if ("nickname".equalsIgnoreCase(name)) {
			mNickName = XmlTagUtils.readTagText(parser, name);
		} else if ("headpicurl".equalsIgnoreCase(name)) {
			mHeadPicUrl = XmlTagUtils.readTagText(parser, name);
		} else {
			return false;
		}
		return true;
	}
}
