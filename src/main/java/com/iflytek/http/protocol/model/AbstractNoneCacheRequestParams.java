/*
 * Base for request parameters that opt out of caching. Final methods fix the cache key at null and
 * the cache method and timeout at 0, and every getter here is kept out of the JSON body.
 */
package com.iflytek.http.protocol.model;

import com.alibaba.fastjson.annotation.JSONField;

public abstract  class AbstractNoneCacheRequestParams implements IRequestParams {
    @JSONField(serialize = false)
    @Override
    public final String getCacheKey() {
        return null;
    }

    @JSONField(serialize = false)
    @Override
    public final int getCacheMethod() {
        return 0;
    }

    @JSONField(serialize = false)
    @Override
    public final long getCacheTimeout() {
        return 0;
    }

    @JSONField(serialize = false)
    @Override
    public String getBaseUrl() {
        return "http://client.service.example/";
    }
}
