/*
 * Reads a ring suit from a pull parser, starting at its current event. The outer loop fills id and
 * name and hands each "ring" start tag to SuitRing.parse, which reads up to the matching ring end
 * tag, so the outer loop resumes after it. Both loops stop at their named end tag or at the end of
 * the document, and tag names match ignoring case.
 */
package com.iflytek.http.protocol.queryhomeres;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A ring suit of a search answer: &lt;suit&gt;&lt;id/&gt;&lt;name/&gt;&lt;ring&gt;...&lt;/ring&gt;...&lt;/suit&gt;,
 * each ring with &lt;title&gt;, &lt;audiourl&gt; and &lt;aacurl&gt;.
 */
public class SuitItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * One ring of a suit.
	 */
	public static class SuitRing implements Serializable {
		private static final long serialVersionUID = 1L;

		public String mResName;
		/**
		 * Set only by parse and read through the getters.
		 */
		private String mAudioUrl;
		private String mAACUrl;

		public String getAudioUrl() {
			return mAudioUrl;
		}

		public String getAACUrl() {
			return mAACUrl;
		}

		static SuitRing parse(XmlPullParser parser, String endTag)
				throws XmlPullParserException, IOException {
			SuitRing ring = new SuitRing();
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				// Other tags are passed over; the loop just moves on to the next event.
				if (event == XmlPullParser.START_TAG && name != null) {
					if ("title".equalsIgnoreCase(name)) {
						ring.mResName = XmlTagUtils.readTagText(parser, name);
					} else if ("audiourl".equalsIgnoreCase(name)) {
						ring.mAudioUrl = XmlTagUtils.readTagText(parser, name);
					} else if ("aacurl".equalsIgnoreCase(name)) {
						ring.mAACUrl = XmlTagUtils.readTagText(parser, name);
					}
				} else if (event == XmlPullParser.END_TAG && endTag.equalsIgnoreCase(name)) {
					// Stopping on the END_TAG leaves the parser there, and the caller's next()
					// moves past it. endTag must not be null, but a null name is fine here.
					break;
				}
				event = parser.next();
			}
			return ring;
		}
	}

	public String mId;
	public String mName;
	public List<SuitRing> mRings = new ArrayList<SuitRing>();

	/**
	 * Reads from the parser's current event to the END_TAG named endTag.
	 */
	public static SuitItem parse(XmlPullParser parser, String endTag)
			throws XmlPullParserException, IOException {
		SuitItem item = new SuitItem();
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			if (event == XmlPullParser.START_TAG && name != null) {
				if ("id".equalsIgnoreCase(name)) {
					item.mId = XmlTagUtils.readTagText(parser, name);
				} else if ("name".equalsIgnoreCase(name)) {
					item.mName = XmlTagUtils.readTagText(parser, name);
				} else if ("ring".equalsIgnoreCase(name)) {
					// The ring tag name is passed as endTag, so tags inside the ring, even ones
					// named id or name, are read by SuitRing and do not overwrite mId or mName
					// here.
					item.mRings.add(SuitRing.parse(parser, name));
				}
			} else if (event == XmlPullParser.END_TAG && endTag.equalsIgnoreCase(name)) {
				break;
			}
			event = parser.next();
		}
		return item;
	}
}
