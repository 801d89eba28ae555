/*
 * Reads the verification-code reply into a RandomCodeResult. The status, return code, description
 * and the "image" text are taken from their start tags, and reading stops at the closing "result"
 * tag or at the end of the document. parse only forwards to parseResult, which callers can use
 * directly to get the typed result.
 */
package com.iflytek.http.protocol.randomcode;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ResultParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 随机验证码结果解析类
 *
 */
public class RandomCodeParser extends ResultParser
{	
	@Override
	public BaseResult parse(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		return parseResult(parser);
	}
	
	/**
	 * 随机验证码结果解析
	 */
	public RandomCodeResult parseResult(XmlPullParser parser) throws XmlPullParserException, IOException {
		RandomCodeResult itemList = new RandomCodeResult();
		for(int i = parser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = parser.next())
		{
			switch(i)
			{
			case XmlPullParser.START_TAG:
				// Start tags are matched case-sensitively, while the closing "result" tag below is
				// matched ignoring case.
				if ("status".equals(parser.getName()))
				{
					// nextText reads the element's text and leaves the parser on its end tag,
					// which the loop's next() then passes.
					itemList.setStatus(parser.nextText());
				}
				else if ("returndesc".equals(parser.getName()))
				{
					itemList.setReturnDesc(parser.nextText());
				}
				else if ("returncode".equals(parser.getName()))
				{
					itemList.setReturnCode(parser.nextText());
				}
				else if("image".equals(parser.getName()))
				{
					itemList.setImage(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("result".equalsIgnoreCase(parser.getName()))
				{
					return itemList;
				}
				break;
			default:
			 	break;
			}
		}
		
		return itemList;
	}
}
