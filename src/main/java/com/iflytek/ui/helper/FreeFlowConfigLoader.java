package com.iflytek.ui.helper;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.iflytek.http.protocol.loadconfig.FreeFlowHost;
import com.iflytek.http.protocol.loadconfig.FreeFlowItem;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the bundled free-flow list (res/xml/freeflow_list), written like the freeflowlist of the
 * config answer: per freeflow its flowtype, an optional hosturl and host rules (oldhost, newhost).
 */
public class FreeFlowConfigLoader {

	/**
	 * Returns the items in file order; a resource that fails to parse gives the items read before
	 * the error.
	 */
	public static List<FreeFlowItem> loadFreeFlowList(Context context, int xmlRes) {
		List<FreeFlowItem> list = new ArrayList<FreeFlowItem>();
		XmlResourceParser xml = null;
		try {
			xml = context.getResources().getXml(xmlRes);
			FreeFlowItem item = null;
			FreeFlowHost host = null;
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				String tag = xml.getName();
				if (event == XmlPullParser.START_TAG) {
					if ("freeflow".equalsIgnoreCase(tag)) {
						item = new FreeFlowItem();
						list.add(item);
					} else if (item != null && "flowtype".equalsIgnoreCase(tag)) {
						item.mFlowType = xml.nextText();
					} else if (item != null && "hosturl".equalsIgnoreCase(tag)) {
						item.mHostUrl = xml.nextText();
					} else if (item != null && "host".equalsIgnoreCase(tag)) {
						host = new FreeFlowHost();
					} else if (host != null && "oldhost".equalsIgnoreCase(tag)) {
						host.mOldHost = xml.nextText();
					} else if (host != null && "newhost".equalsIgnoreCase(tag)) {
						host.mNewHost = xml.nextText();
					}
				} else if (event == XmlPullParser.END_TAG && "host".equalsIgnoreCase(tag)) {
					if (item != null && host != null && host.mOldHost != null && host.mNewHost != null) {
						item.mHostsList.add(host);
					}
					host = null;
				} else if (event == XmlPullParser.END_TAG && "freeflow".equalsIgnoreCase(tag)) {
					item = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (xml != null) {
				xml.close();
			}
		}
		return list;
	}
}
