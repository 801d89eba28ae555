package com.iflytek.http.protocol.loadconfig;

import android.graphics.Bitmap;

import com.iflytek.http.protocol.querydymlist.BindInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The author of a script ("author" / "baseuserinfo" node): the same user card as BindInfo, plus
 * his head picture once it is loaded.
 */
public class BaseUserInfo extends BindInfo {
	private static final long serialVersionUID = 1L;

	public transient Bitmap mUserIcon;

	public BaseUserInfo() {
	}

	public BaseUserInfo(BaseUserInfo info) {
		mId = info.mId;
		mNickName = info.mNickName;
		mHeadPicUrl = info.mHeadPicUrl;
		mUserIcon = info.mUserIcon;
	}

	public static BaseUserInfo parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
		BaseUserInfo info = new BaseUserInfo();
		info.readFrom(parser, endTag);
		return info;
	}

	public Bitmap getUserIcon() {
		return mUserIcon;
	}
}
