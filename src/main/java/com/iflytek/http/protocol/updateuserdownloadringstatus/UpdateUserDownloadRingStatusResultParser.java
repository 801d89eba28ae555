/*
 * Reads the XML reply of the download-ring-status update into an
 * UpdateUserDownloadRingStatusResult: status, description, code, the setdiyring value and two
 * counters. It walks events from the parser's current position. It stops at the closing result
 * tag, leaving the parser there, or at the end of the document.
 */
package com.iflytek.http.protocol.updateuserdownloadringstatus;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.utility.SafeParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateUserDownloadRingStatusResultParser extends ResultParser
{

	@Override
	protected BaseResult parse(XmlPullParser parser) throws XmlPullParserException, IOException
	{

		UpdateUserDownloadRingStatusResult result = new UpdateUserDownloadRingStatusResult();
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			String nodeName = parser.getName();

			switch (eventType)
			{
				case XmlPullParser.START_TAG:
					// "status" and "returndesc" must match case exactly, while the remaining tags
					// ignore case.
					if ("status".equals(nodeName))
					{
						result.setStatus(XmlTagUtils.readTagText(parser, "status"));
					}
					else if ("returndesc".equals(nodeName))
					{
						result.setReturnDesc(XmlTagUtils.readTagText(parser, "returndesc"));
					}
					else if ("returncode".equalsIgnoreCase(nodeName))
					{
						result.setReturnCode(XmlTagUtils.readTagText(parser, nodeName));
					}
					else if ("setdiyring".equalsIgnoreCase(nodeName))
					{
						// The setdiyring text is stored through setColorRingStatuc exactly as
						// read, with no conversion.
						result.setColorRingStatuc(XmlTagUtils.readTagText(parser, nodeName));
					}
					else if("canceltimes".equalsIgnoreCase(nodeName)){
						String timesStr = XmlTagUtils.readTagText(parser, nodeName);
						// Counts arrive as text and are converted with SafeParser.parseInt. If the
						// tag is absent, the field keeps its default.
						result.mCancelTimes = SafeParser.parseInt(timesStr);
					}
					else if("downloadtimes".equalsIgnoreCase(nodeName)){
						String timesStr = XmlTagUtils.readTagText(parser, nodeName);
						result.mDownloadTimes = SafeParser.parseInt(timesStr);
					}
					break;

				default:
					break;
			}

			// 读到标签结束点时跳出循环
			if (eventType == XmlPullParser.END_TAG && "result".equalsIgnoreCase(nodeName))
			{
				// Stopping on the closing result tag keeps the parser from advancing past the
				// result element.
				break;
			}
			eventType = parser.next();
		}
		return result;
	}

}
