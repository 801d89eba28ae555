/*
 * Parses the splash image list response and keeps the raw XML text alongside it. The stream
 * overload saves the text in rawXml before handing the stream to the superclass. The pull-parser
 * overload copies that text into the result, then reads the status and return fields and one
 * SplashImageItem per image tag, until the closing result tag or the end of the document.
 */
package com.iflytek.http.protocol.querysplashimages;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ResultParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QuerySplashImagesParser extends ResultParser {

	/**
	 * This is per-instance state: each call to the stream overload overwrites it, so a parser
	 * instance holds the text of the last response it was given.
	 */
	private String rawXml;

	@Override
	public BaseResult parse(ByteArrayOutputStream out) throws XmlPullParserException, IOException {
		rawXml = out.toString();
		return super.parse(out);
	}

	@Override
	protected BaseResult parse(XmlPullParser parser) throws XmlPullParserException, IOException {

		QuerySplashImagesResult result = new QuerySplashImagesResult();
		result.setXML(rawXml);

		int eventType = parser.getEventType();
		while (true) {
			if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
			String tag = parser.getName();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				// status and returndesc are matched case-sensitively, while returncode and image
				// ignore case; text events have a null name and match nothing.
				if ("status".equals(tag)) {
					result.setStatus(XmlTagUtils.readTagText(parser, tag));
				} else if ("returndesc".equals(tag)) {
					result.setReturnDesc(XmlTagUtils.readTagText(parser, tag));
				} else if ("returncode".equalsIgnoreCase(tag)) {
					result.setReturnCode(XmlTagUtils.readTagText(parser, tag));
				} else if ("image".equalsIgnoreCase(tag)) {
					result.addItem(SplashImageItem.parse(parser, tag));
				}
				break;
			}

			// The end check sits outside the switch so that this break leaves the while loop
			// rather than only the switch.
			if (eventType == XmlPullParser.END_TAG) {
				if ("result".equalsIgnoreCase(tag)) {
					break;
				}
			}
			eventType = parser.next();
		}
		return result;
	}
}
