/*
 * Reads the XML reply that lists voice-model roles into a QueryVoiceModelResult.
 * parse(ByteArrayOutputStream) saves the raw reply text in the xml field before delegating to the
 * base class. parse(XmlPullParser) copies that text into the result, then walks the events,
 * filling the status fields and adding one VoiceModelRole per "voicerole" element. The saved text
 * belongs to the instance, so for getXML to hold the reply, the stream overload must run first on
 * the same parser object.
 */
package com.iflytek.http.protocol.queryvoicemodel;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ResultParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QueryVoiceModelParser extends ResultParser {
	
	private String xml = null;

	@Override
	public BaseResult parse(ByteArrayOutputStream out) throws XmlPullParserException, IOException {
		xml = out.toString();
		return super.parse(out);
	}
	
	@Override
	public BaseResult parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		QueryVoiceModelResult result = new QueryVoiceModelResult();
		result.setXML(xml);
		for (int i = parser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = parser.next()) {
			String tag = parser.getName();
			switch(i)
			{
			case XmlPullParser.START_TAG:
				if ("status".equalsIgnoreCase(tag)) {
					result.setStatus(
							XmlTagUtils.readTagText(parser, tag));
				} else if ("returncode".equalsIgnoreCase(tag)) {
					result.setReturnCode(
							XmlTagUtils.readTagText(parser, tag));
				} else if ("returndesc".equalsIgnoreCase(tag)) {
					result.setReturnDesc(
							XmlTagUtils.readTagText(parser, tag));
				} else if ("voicerole".equalsIgnoreCase(tag)) {
					result.addRole(QueryVoiceModelResult.VoiceModelRole.parse(parser, tag));
				}
				break;
			case XmlPullParser.END_TAG:
				// Parsing stops at the closing "result" tag; without one, it runs to the end of
				// the document.
				if ("result".equalsIgnoreCase(tag)) {
					return result;
				}	
				break;
			default:
			 	break;
			}
		}
		return result;		
	}
}
