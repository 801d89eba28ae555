package com.iflytek.http.protocol.queryhomeres;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * Author of a ring work (the "author" object of a work).
 */
public class AuthorItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mUserId;

	public AuthorItem(JSONObject json) {
		if (json != null) {
			mUserId = json.getString("userid");
		}
	}
}
