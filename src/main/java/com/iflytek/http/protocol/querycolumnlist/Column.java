package com.iflytek.http.protocol.querycolumnlist;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * One ring column (an entry of "cols"): id, name, cover image, icon type ("0" none, "1" new,
 * "2" hot) and the time window in which it is shown.
 */
public class Column implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String covimg;
	public String icontype;
	public String starttime;
	public String endtime;

	public Column(JSONObject json) {
		if (json != null) {
			id = json.getString("id");
			name = json.getString("name");
			covimg = json.getString("covimg");
			icontype = json.getString("icontype");
			starttime = json.getString("starttime");
			endtime = json.getString("endtime");
		}
	}
}
