/*
 * Uncached request parameters that carry ps and px. Those two fields are serialized into the JSON
 * body, while getBaseUrl is not.
 */
package com.iflytek.http.protocol.model;

import com.alibaba.fastjson.annotation.JSONField;

public abstract  class BasePageRequestParams extends AbstractNoneCacheRequestParams {
	public int ps;
	public int px;

	@JSONField(serialize=false)
	@Override
	public String getBaseUrl() {
		return "http://client.service.example/";
	}
}
