/*
 * Like AbstractUseCacheFailedReqParams, but returns cache method 1. The timeout is still one week,
 * and the cache key is left to subclasses.
 */
package com.iflytek.http.protocol.model;

import com.alibaba.fastjson.annotation.JSONField;

public abstract class AbstractUseCahcePrevReqParams implements IRequestParams {
	@Override
	@JSONField(serialize=false)
	public int getCacheMethod() {
		return 1;
	}

	@Override
	@JSONField(serialize=false)
	public long getCacheTimeout() {
		return TIMEOUT_WEEK;
	}

	@Override
	@JSONField(serialize=false)
	public String getBaseUrl() {
		return "http://client.service.example/";
	}
}
