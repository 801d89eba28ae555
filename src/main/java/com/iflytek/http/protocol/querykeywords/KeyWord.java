/*
 * Holds one keyword entry and reads it from an XML pull stream. parse consumes events from the
 * parser's current position, fills mKeyId from <keyid> and mKeyWord from <key>, and stops at the
 * end tag the caller names.
 */
package com.iflytek.http.protocol.querykeywords;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 关键字对象
 */
public class KeyWord implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 关键字编号
	 */
	public String mKeyId;
	
	/**
	 * 列表关键字
	 */
	public String mKeyWord;

	/**
	 * 从流中解析关键字信息，遇到endTagName结束标签时返回
	 */
	public static final KeyWord parse(XmlPullParser parser,
			String endTagName) throws XmlPullParserException, IOException {

		KeyWord keyWord = new KeyWord();

		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String tagName = parser.getName();

			// Events without a name, such as text, are skipped, and tag names are matched
			// case-insensitively.
			if (null == tagName) {
				eventType = parser.next();
				continue;
			}

			if (eventType == XmlPullParser.START_TAG) {
				if ("keyid".equalsIgnoreCase(tagName)) {
					keyWord.mKeyId = XmlTagUtils.readTagText(parser, tagName);
				} else if ("key".equalsIgnoreCase(tagName)) {
					keyWord.mKeyWord = XmlTagUtils.readTagText(parser, tagName);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Returns with the parser positioned on the closing tag, so the caller's next()
				// moves past it. If the document ends first, whatever has been read is returned.
				if (endTagName.equalsIgnoreCase(tagName)) {
					return keyWord;
				}
			}

			eventType = parser.next();

		}

		return keyWord;
	}
}
