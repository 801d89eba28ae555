package com.iflytek.http.protocol.loadconfig;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The user's business state sent with login, user info and config answers (the "userinfo" or
 * "userbussnessinfo" node): whether the number has the operator's colour ring service, and the
 * ring business details.
 */
public class UserBusinessInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** "1" when the number has the colour ring service. */
	public String mRingtoneUser;

	/** Never null. */
	public RingBusinessInfo mBusinessInfo = new RingBusinessInfo();

	public boolean isRingtoneUser() {
		return "1".equals(mRingtoneUser);
	}

	public RingBusinessInfo getBusinessInfo() {
		return mBusinessInfo;
	}

	/**
	 * Reads the node the parser stands on, up to its closing tag, whatever its name.
	 */
	public static UserBusinessInfo parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		UserBusinessInfo info = new UserBusinessInfo();
		info.readFrom(parser);
		return info;
	}

	protected void readFrom(XmlPullParser parser) throws XmlPullParserException, IOException {
		String endTag = parser.getName();
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				if ("ringtoneuser".equalsIgnoreCase(name)) {
					mRingtoneUser = XmlTagUtils.readTagText(parser, name);
				} else if ("freeflowapn".equalsIgnoreCase(name)) {
					mBusinessInfo.mFreeFlowApn = XmlTagUtils.readTagText(parser, name);
				}
			} else if (eventType == XmlPullParser.END_TAG && name != null && name.equalsIgnoreCase(endTag)) {
				return;
			}
			eventType = parser.next();
		}
	}
}
