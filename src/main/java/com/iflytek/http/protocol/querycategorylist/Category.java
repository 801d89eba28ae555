/*
 * Builds a category from one JSON object: it copies the name and turns each non-null entry of the
 * "cols" array into a Column, keeping the array's order.
 */
package com.iflytek.http.protocol.querycategorylist;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.querycolumnlist.Column;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A category of the category screen: its name and its columns ("cols").
 */
public class Category implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public List<Column> cols = new ArrayList<Column>();

	public Category(JSONObject json) {
		// A null object leaves name null and cols an empty list, never null.
		if (json == null) {
			return;
		}
		name = json.getString("name");
		JSONArray array = json.getJSONArray("cols");
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				JSONObject col = array.getJSONObject(i);
				if (col != null) {
					cols.add(new Column(col));
				}
			}
		}
	}
}
