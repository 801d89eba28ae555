/*
 * Builds one rank list from a JSON object. Its scalar fields are copied as strings, and each
 * non-null entry of "wks" becomes a RingResItem, in order.
 */
package com.iflytek.http.protocol.rank;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.queryringreslist.RingResItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One rank list (an entry of "tops"): id, cover, listen count, time window and its first works
 * ("wks").
 */
public class RankTop implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String covimg;
	public String listencount;
	public String starttime;
	public String endtime;
	/**
	 * Null when the object has no "wks" array, but an empty list when the array is present and
	 * empty.
	 */
	public List<RingResItem> works;

	public RankTop(JSONObject json) {
		// A null object leaves every field null.
		if (json == null) {
			return;
		}
		id = json.getString("id");
		covimg = json.getString("covimg");
		listencount = json.getString("listencount");
		starttime = json.getString("starttime");
		endtime = json.getString("endtime");
		JSONArray wks = json.getJSONArray("wks");
		if (wks != null) {
			works = new ArrayList<RingResItem>();
			for (int i = 0; i < wks.size(); i++) {
				JSONObject w = wks.getJSONObject(i);
				if (w != null) {
					works.add(new RingResItem(w));
				}
			}
		}
	}
}
