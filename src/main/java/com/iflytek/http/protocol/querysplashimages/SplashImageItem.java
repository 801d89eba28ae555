/*
 * Describes one splash image: its id, picture URL, link URL and a validity window given as start
 * and end text in TIME_FORMAT. Besides parsing from XML, it maps the picture URL to a local file
 * named by the MD5 of that URL in the splash directory. toFileItem pairs that path with the URL
 * for MultiFileDownloader, and isValid checks whether the file exists.
 */
package com.iflytek.http.protocol.querysplashimages;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.common.utils.DateUtils;
import com.iflytek.common.utils.Md5Utils;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.http.MultiFileDownloader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SplashImageItem implements Serializable {
	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final long serialVersionUID = -5595330877288124272L;
	public String mId;
	public String mUrl;
	public String mLinkUrl;
	public String mStartTime;
	public String mEndTime;

	/**
	 * Returns what DateUtils.isAfterNow reports for mEndTime; if that call throws, for example on
	 * text that does not match TIME_FORMAT, the result stays true.
	 */
	public boolean isTimeout() {
		boolean timeout = true;
		try {
			timeout = DateUtils.isAfterNow(mEndTime, TIME_FORMAT);
		} catch (Exception e) {
		}
		return timeout;
	}

	/**
	 * Checks the current time against the start and end times. Any exception from DateUtils leaves
	 * the result false, so unparsable times never count as in time.
	 */
	public boolean isInTime() {
		boolean inTime = false;
		try {
			inTime = DateUtils.isBetween(mStartTime, mEndTime, TIME_FORMAT);
		} catch (Exception e) {
		}
		return inTime;
	}

	public MultiFileDownloader.FileItem toFileItem() {
		return new MultiFileDownloader.FileItem(mUrl, getFilePath());
	}

	/**
	 * True only once a file exists at the path from getFilePath. That path is derived from mUrl
	 * alone, so two items with the same picture URL share one file.
	 */
	public boolean isValid() {
		String filepath = getFilePath();
		return filepath != null && new File(filepath).exists();
	}

	public static SplashImageItem parse(XmlPullParser parser, String end) throws XmlPullParserException, IOException {
		SplashImageItem item = new SplashImageItem();
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			if (name == null) {
				eventType = parser.next();
				continue;
			}
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("id".equalsIgnoreCase(name)) {
					item.mId = XmlTagUtils.readTagText(parser, name);
				} else if ("picurl".equalsIgnoreCase(name)) {
					item.mUrl = XmlTagUtils.readTagText(parser, name);
				} else if ("linkurl".equalsIgnoreCase(name)) {
					item.mLinkUrl = XmlTagUtils.readTagText(parser, name);
				} else if ("start".equalsIgnoreCase(name)) {
					item.mStartTime = XmlTagUtils.readTagText(parser, name);
				} else if ("end".equalsIgnoreCase(name)) {
					item.mEndTime = XmlTagUtils.readTagText(parser, name);
				}
				break;
			case XmlPullParser.END_TAG:
				if (end.equalsIgnoreCase(name)) {
					return item;
				}
				break;
			}
			eventType = parser.next();
		}
		return item;
	}

	/**
	 * The path is the splash directory followed directly by the MD5 of mUrl, with nothing added
	 * between them.
	 */
	public String getFilePath() {
		String storageDir = StoragePaths.getInstance().ensureSplashDir();
		return storageDir + Md5Utils.md5(mUrl);
	}
}
