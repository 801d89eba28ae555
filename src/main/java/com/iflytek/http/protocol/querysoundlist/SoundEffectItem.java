/*
 * Holds one sound effect entry and fills it from XML. parse starts at the parser's current event,
 * copies the text of known child tags into the public fields, and returns when it meets the end
 * tag named by end. If the document ends first, it returns whatever was read. mBitmap is never set
 * by parsing.
 */
package com.iflytek.http.protocol.querysoundlist;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoundEffectItem implements Serializable {
	public String mId;
	public String mName;
	public String mAudioUrl;
	public String mAudioUrl2;
	public String mPicUrl;
	public int mTotal;
	public Bitmap mBitmap;

	public static final SoundEffectItem parse(XmlPullParser parser, String end) throws XmlPullParserException,
			IOException {
		SoundEffectItem item = new SoundEffectItem();
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			// Unnamed events, such as text, are skipped before the switch.
			if (name == null) {
				eventType = parser.next();
				continue;
			}
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("id".equalsIgnoreCase(name)) {
					item.mId = XmlTagUtils.readTagText(parser, name);
				} else if ("name".equalsIgnoreCase(name)) {
					item.mName = XmlTagUtils.readTagText(parser, name);
				} else if ("audiourl".equalsIgnoreCase(name)) {
					item.mAudioUrl = XmlTagUtils.readTagText(parser, name);
				} else if ("picurl".equalsIgnoreCase(name)) {
					item.mPicUrl = XmlTagUtils.readTagText(parser, name);
				} else if ("total".equalsIgnoreCase(name)) {
					// total is parsed with Integer.parseInt, so a non-numeric value throws
					// NumberFormatException out of parse.
					item.mTotal = Integer.parseInt(XmlTagUtils.readTagText(parser, name));
				} else if ("audiourl2".equalsIgnoreCase(name)) {
					item.mAudioUrl2 = XmlTagUtils.readTagText(parser, name);
				}
				break;
			case XmlPullParser.END_TAG:
				// end is matched ignoring case and must be non-null, because it is dereferenced on
				// the first named end tag.
				if (end.equalsIgnoreCase(name)) {
					return item;
				}
				break;
			}
			eventType = parser.next();
		}
		return item;
	}

}
