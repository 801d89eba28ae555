/*
 * Loads access-point flags from the res/xml/apn resource into an in-memory map and answers lookups
 * against it. loadApnConfig opens the resource parser and hands it to parseApnXml, which walks the
 * pull-parser events and stores one Boolean per recognized tag; isApnEnabled reads that map. The
 * map is never cleared, so a second load overwrites the keys it finds again and keeps the rest.
 */
package com.iflytek.ui.helper;

import android.content.Context;
import android.content.res.XmlResourceParser;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.voiceshow.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析xml
 */
public class ApnConfigParser {

	/**
	 * Keyed by access-point name as written by parseApnXml, which is not always the XML tag name.
	 */
	private Map<String, Boolean> apnEnabledMap = new HashMap<String, Boolean>();

	public static ApnConfigParser instance;

	/**
	 * Lazily creates the instance; its map stays empty until loadApnConfig runs.
	 */
	public static ApnConfigParser getInstance() {
		if (instance == null) {
			instance = new ApnConfigParser();
		}
		return instance;
	}

	/**
	 * Whether res/xml/apn marks this access point (a key such as "cmwap") as one whose proxy is
	 * applied; false for an access point it does not list or before loadApnConfig.
	 */
	public boolean isApnEnabled(String apn) {
		return apn != null && Boolean.TRUE.equals(apnEnabledMap.get(apn));
	}

	/**
	 * 加载网络支持的配置到内存
	 * 
	 */
	public void loadApnConfig(Context context) {
		// 载入xml配置到内存中,
		XmlResourceParser xml = context.getResources().getXml(R.xml.apn);
		try {
			// A parse error keeps every entry read before the failing element; the exception is
			// only printed.
			parseApnXml(xml);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the resource parser whether parsing succeeded or failed.
			xml.close();
		}
	}

	/**
	 * 将配置解析到内存中
	 * 
	 */
	private void parseApnXml(XmlPullParser xml) throws XmlPullParserException,
			IOException {
		// 获得解析到xml的事件类型
		int eventType = xml.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// Text events have no name, so getName returns null and they are passed over.
			final String tagName = xml.getName();
			if (tagName != null) {
				// 如找到开始标签，具体解析，或跳过其他
				if (eventType == XmlPullParser.START_TAG) {
					// Tag matching ignores case, but the stored key is fixed: a <g3wap> or <G3WAP>
					// element is saved under "3gwap", so callers must ask isApnEnabled("3gwap").
					// Boolean.parseBoolean gives true only for "true" in any case; "1" or "yes"
					// store false.
					if ("g3wap".equalsIgnoreCase(tagName)) {
						String result = XmlTagUtils.readTagText(xml, "g3wap");
						boolean enabled = Boolean.parseBoolean(result);
						apnEnabledMap
								.put("3gwap", enabled);
					} else if ("g3net".equalsIgnoreCase(tagName)) {
						String result = XmlTagUtils.readTagText(xml, "g3net");
						boolean enabled = Boolean.parseBoolean(result);
						apnEnabledMap
								.put("3gnet", enabled);
					} else if ("uniwap".equalsIgnoreCase(tagName)) {
						String result = XmlTagUtils.readTagText(xml, "uniwap");
						boolean enabled = Boolean.parseBoolean(result);
						apnEnabledMap.put("uniwap",
								enabled);
					} else if ("uninet".equalsIgnoreCase(tagName)) {
						String result = XmlTagUtils.readTagText(xml, "uninet");
						boolean enabled = Boolean.parseBoolean(result);
						apnEnabledMap.put("uninet",
								enabled);
					} else if ("cmwap".equalsIgnoreCase(tagName)) {
						String result = XmlTagUtils.readTagText(xml, "cmwap");
						boolean enabled = Boolean.parseBoolean(result);
						apnEnabledMap
								.put("cmwap", enabled);
					} else if ("cmnet".equalsIgnoreCase(tagName)) {
						String result = XmlTagUtils.readTagText(xml, "cmnet");
						boolean enabled = Boolean.parseBoolean(result);
						apnEnabledMap
								.put("cmnet", enabled);
					} else if ("ctwap".equalsIgnoreCase(tagName)) {
						String result = XmlTagUtils.readTagText(xml, "ctwap");
						boolean enabled = Boolean.parseBoolean(result);
						apnEnabledMap
								.put("ctwap", enabled);
					} else if ("ctnet".equalsIgnoreCase(tagName)) {
						String result = XmlTagUtils.readTagText(xml, "ctnet");
						boolean enabled = Boolean.parseBoolean(result);
						apnEnabledMap
								.put("ctnet", enabled);
					} else if ("wifi".equalsIgnoreCase(tagName)) {
						String result = XmlTagUtils.readTagText(xml, "wifi");
						boolean enabled = Boolean.parseBoolean(result);
						apnEnabledMap
								.put("wifi", enabled);
					}
				} else {
					// Reading stops at the closing apns element, so tags after it are never read.
					if (eventType == XmlPullParser.END_TAG
							&& "apns".equalsIgnoreCase(tagName)) {
						break;
					}
				}
			}
			eventType = xml.next();
		}
	}

}
