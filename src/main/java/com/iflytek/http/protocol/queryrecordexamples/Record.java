/*
 * Holds one recording example and reads it from an XML pull stream. parserRecord is called with
 * the parser on a <record> start tag. It fills id, title, audiourl and content from child elements
 * matched case-insensitively, and returns on </record>.
 */
package com.iflytek.http.protocol.queryrecordexamples;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Record implements Serializable {
	private static final long serialVersionUID = 9116327634567229055L;

	/**
	 * 录音样例id
	 */
	public String mId;

	/**
	 * 录音名称
	 */
	public String mTitle;

	/**
	 * 摘要
	 */
	public String mContent;

	/**
	 * 录音样例下载地址或播放地址
	 */
	public String mAudioUrl;

	public static Record parserRecord(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		Record record = new Record();
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String tagName = parser.getName();

			// Nameless events such as text are skipped.
			if (null == tagName) {
				eventType = parser.next();
				continue;
			}

			// The opening <record> tag itself matches none of these names, so it is passed over.
			if (eventType == XmlPullParser.START_TAG) {
				if ("id".equalsIgnoreCase(tagName)) {
					record.mId = XmlTagUtils.readTagText(parser, tagName);
				} else if ("title".equalsIgnoreCase(tagName)) {
					record.mTitle = XmlTagUtils.readTagText(parser, tagName);
				} else if ("audiourl".equalsIgnoreCase(tagName)) {
					record.mAudioUrl = XmlTagUtils.readTagText(parser, tagName);
				} else if ("content".equalsIgnoreCase(tagName)) {
					record.mContent = XmlTagUtils.readTagText(parser, tagName);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Returns with the parser on </record>. If the stream ends first, the partly
				// filled record is returned. A record without a title is later dropped by
				// QueryRecordExamplesResult.addRecord.
				if ("record".equalsIgnoreCase(tagName)) {
					return record;
				}
			}

			eventType = parser.next();

		}

		return record;
	}
}
