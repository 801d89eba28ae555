/*
 * Parses the record-example query response into a QueryRecordExamplesResult. Status fields are
 * read directly. Each <record> element is handed to Record.parserRecord, which consumes it through
 * </record>, and the result keeps the record only if it has a non-blank title.
 */
package com.iflytek.http.protocol.queryrecordexamples;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ResultParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QueryRecordExamplesParser extends ResultParser {

	@Override
	protected BaseResult parse(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		QueryRecordExamplesResult result = new QueryRecordExamplesResult();

		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String tagName = parser.getName();

			if (null == tagName) {
				eventType = parser.next();
				continue;
			}

			if (eventType == XmlPullParser.START_TAG) {
				if ("status".equalsIgnoreCase(tagName)) {
					result.setStatus(XmlTagUtils.readTagText(parser, "status"));
				} else if ("returncode".equalsIgnoreCase(tagName)) {
					result.setReturnCode(XmlTagUtils.readTagText(parser,
							"returncode"));
				} else if ("returndesc".equalsIgnoreCase(tagName)) {
					result.setReturnDesc(XmlTagUtils.readTagText(parser,
							"returndesc"));
				} else if ("record".equalsIgnoreCase(tagName)) {
					// parserRecord returns positioned on </record>, and the next() below moves
					// past it. Because of this, the record's own id or title tags are never seen
					// by this loop.
					result.addRecord(Record.parserRecord(parser));
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Stops at </result>; a stream that ends without it still returns the records
				// collected so far.
				if ("result".equalsIgnoreCase(tagName)) {
					return result;
				}
			}

			eventType = parser.next();

		}

		return result;
	}

}
