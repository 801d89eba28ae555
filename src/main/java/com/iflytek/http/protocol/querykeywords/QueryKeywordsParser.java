/*
 * Reads the hot-keyword query response from an XML pull stream into a QueryKeywordsResult. It
 * picks up the status fields, the paging fields, and one addWord call per <keyword> element in
 * document order. Tags not listed are ignored, and parsing stops at </result>.
 */
package com.iflytek.http.protocol.querykeywords;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ResultParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 查询关键字结果解析
 */
public class QueryKeywordsParser extends ResultParser {

	@Override
	protected BaseResult parse(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		QueryKeywordsResult result = new QueryKeywordsResult();

		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String tagName = parser.getName();

			// Nameless events such as text between tags are skipped without inspection.
			if (null == tagName) {
				eventType = parser.next();
				continue;
			}

			if (eventType == XmlPullParser.START_TAG) {
				if ("status".equalsIgnoreCase(tagName)) {
					result.setStatus(XmlTagUtils.readTagText(parser, tagName));
				} else if ("returncode".equalsIgnoreCase(tagName)) {
					result.setReturnCode(XmlTagUtils.readTagText(parser,
							tagName));
				} else if ("returndesc".equalsIgnoreCase(tagName)) {
					result.setReturnDesc(XmlTagUtils
							.readTagText(parser, tagName));
				} else if ("pgid".equalsIgnoreCase(tagName)) {
					result.setPageId(XmlTagUtils.readTagText(parser, tagName));
				} else if ("pgcount".equalsIgnoreCase(tagName)) {
					// pgcount, pgsize, total and page must hold integers. Empty or non-numeric
					// text makes Integer.parseInt throw NumberFormatException, which is not caught
					// here and aborts the whole parse.
					result.setPageCount(Integer.parseInt(XmlTagUtils
							.readTagText(parser, tagName)));
				} else if ("pgsize".equalsIgnoreCase(tagName)) {
					result.setPageSize(Integer.parseInt(XmlTagUtils
							.readTagText(parser, tagName)));
				} else if ("total".equalsIgnoreCase(tagName)) {
					result.setTotal(Integer.parseInt(XmlTagUtils.readTagText(
							parser, tagName)));
				} else if ("page".equalsIgnoreCase(tagName)) {
					result.setPageIndex(Integer.parseInt(XmlTagUtils
							.readTagText(parser, tagName)));
				} else if ("hasmore".equalsIgnoreCase(tagName)) {
					result.setHasMore(XmlTagUtils.readTagText(parser, tagName));
				}  else if("keyword".equalsIgnoreCase(tagName)){
					result.addWord(XmlTagUtils.readTagText(parser, tagName));
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Returning at </result> leaves the rest of the stream unread. Without that tag,
				// the loop runs to END_DOCUMENT and returns whatever it collected.
				if ("result".equalsIgnoreCase(tagName)) {
					return result;
				}
			}

			eventType = parser.next();

		}

		return result;
	}
}
