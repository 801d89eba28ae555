/*
 * Parses an XML reply into a BaseResult: the buffer is fed to a namespace-aware UTF-8 pull parser
 * and walked event by event, picking up status, returndesc, returncode and addmoney until the
 * document ends or a closing result tag is met. Subclasses can override parse(XmlPullParser) to
 * read more tags.
 */
package com.iflytek.http.protocol;

import activity.iflytek.com.commonlib.util.XmlTagUtils;
import com.iflytek.utility.SafeParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResultParser {
	public BaseResult parse(ByteArrayOutputStream source) throws XmlPullParserException, IOException {
		return parse(new ByteArrayInputStream(source.toByteArray()));
	}
	
	public BaseResult parse(InputStream source) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(source, "utf-8");

		return parse(xpp);
	}
	
	protected BaseResult parse(XmlPullParser xpp)
	throws XmlPullParserException, IOException {
		int eventType = xpp.getEventType();
		BaseResult result = new BaseResult();
		String name;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			name = xpp.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("status".equals(name)) {
					// status and returndesc match case-sensitively, while returncode and addmoney
					// ignore case.
					result.setStatus(XmlTagUtils.readTagText(xpp, name));
				} else if ("returndesc".equals(name)) {
					result.setReturnDesc(XmlTagUtils.readTagText(xpp, name));
				} else if ("returncode".equalsIgnoreCase(name)) {
					result.setReturnCode(XmlTagUtils.readTagText(xpp, name));
				} else if ("addmoney".equalsIgnoreCase(name)) {
					result.mAddMoney = SafeParser.parseInt(XmlTagUtils.readTagText(xpp, name));
				}
				break;
			}
			// Stops at the end of the result element, so tags after it are never read.
			if (eventType == XmlPullParser.END_TAG
					&& "result".equalsIgnoreCase(name))
				break;
			eventType = xpp.next();
		}
		return result;
	}
}
