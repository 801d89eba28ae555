package com.iflytek.http.protocol.loadconfig;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The "userinfo" node of the modify-user-info answer. It carries the same business state as
 * the "userinfo" node of the login answer, so it is read the same way.
 */
public class UserInfo extends UserBusinessInfo {
	private static final long serialVersionUID = 1L;

	public static UserInfo parseUserInfo(XmlPullParser parser) throws XmlPullParserException, IOException {
		UserInfo info = new UserInfo();
		info.readFrom(parser);
		return info;
	}
}
