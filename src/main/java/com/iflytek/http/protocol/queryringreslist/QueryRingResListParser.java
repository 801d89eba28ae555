/*
 * Reads a ring resource list response with a pull parser, filling one QueryRingResListResult from
 * the status, return and paging tags and adding one RingResItem for each resitem element. Parsing
 * starts at the parser's current event and stops at the closing result tag or at the end of the
 * document, whichever comes first. Tags it does not know are passed over.
 */
package com.iflytek.http.protocol.queryringreslist;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ResultParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QueryRingResListParser extends ResultParser {

	@Override
	protected BaseResult parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		QueryRingResListResult ring = new QueryRingResListResult();
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			// Unnamed events, such as text, are skipped so that only start and end tags reach the
			// switch.
			if (name == null) {
				eventType = parser.next();
				continue;
			}
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("status".equalsIgnoreCase(name)) {
					ring.setStatus(XmlTagUtils.readTagText(parser, name));
				} else if ("returncode".equalsIgnoreCase(name)) {
					ring.setReturnCode(XmlTagUtils.readTagText(parser, name));
				} else if ("returndesc".equalsIgnoreCase(name)) {
					ring.setReturnDesc(XmlTagUtils.readTagText(parser, name));
				} else if ("pgid".equalsIgnoreCase(name)) {
					ring.setPageId(XmlTagUtils.readTagText(parser, name));
				} else if ("pgcount".equalsIgnoreCase(name)) {
					// pgcount, pgsize, total and page go through Integer.parseInt, so a
					// non-numeric or empty value throws NumberFormatException out of parse instead
					// of leaving the field unset.
					ring.setPageCount(Integer.parseInt(XmlTagUtils.readTagText(parser, name)));
				} else if ("pgsize".equalsIgnoreCase(name)) {
					ring.setPageSize(Integer.parseInt(XmlTagUtils.readTagText(parser, name)));
				} else if ("total".equalsIgnoreCase(name)) {
					ring.setTotal(Integer.parseInt(XmlTagUtils.readTagText(parser, name)));
				} else if ("page".equalsIgnoreCase(name)) {
					ring.setPageIndex(Integer.parseInt(XmlTagUtils.readTagText(parser, name)));
				} else if ("hasmore".equalsIgnoreCase(name)) {
					ring.setHasMore(XmlTagUtils.readTagText(parser, name));
				} else if ("resitem".equalsIgnoreCase(name)) {
					// Each resitem start tag hands the parser to RingResItem.parse, with the tag
					// name as its end marker; items are added in document order.
					ring.addItem(RingResItem.parse(parser, name));
				}
				break;
			case XmlPullParser.END_TAG:
				// Returning here leaves anything after the closing result tag unread.
				if ("result".equalsIgnoreCase(name)) {
					return ring;
				}
				break;
			}
			eventType = parser.next();
		}
		return ring;
	}
}
