package com.iflytek.http.protocol.querysplashimages;

import com.iflytek.http.protocol.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The splash images of the "querysplashimages" answer, with the raw answer text kept for the
 * splash cache.
 */
public class QuerySplashImagesResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	private final ArrayList<SplashImageItem> items = new ArrayList<SplashImageItem>();

	private String xml;

	public void addItem(SplashImageItem item) {
		if (item != null) {
			items.add(item);
		}
	}

	public List<SplashImageItem> getList() {
		return items;
	}

	public void setXML(String xml) {
		this.xml = xml;
	}

	public String getXML() {
		return xml;
	}
}
