/*
 * Describes a request for the JSON client. Request name, module and base URL form the URL, the
 * result type drives parsing, and the cache getters set caching. Every getter is excluded from
 * fastjson serialization, so none of them appears in the serialized body.
 */
package com.iflytek.http.protocol.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.framework.http.HttpResponse;

import java.io.Serializable;

public interface IRequestParams extends Serializable {

    /**
     * Timeouts are in milliseconds; for example, a week is 7 × 24 × 3600 × 1000 = 604800000.
     */
    @JSONField(serialize = false)
    public static final long TIMEOUT_WEEK = 604800000L;
    @JSONField(serialize = false)
    public static final long TIMEOUT_DAY = 86400000L;
    @JSONField(serialize = false)
    public static final long TIMEOUT_HOUR = 3600000L;
    @JSONField(serialize = false)
    public static final long TIMEOUT_MINUTE = 60000L;
    @JSONField(serialize = false)
    public static final long TIMEOUT_SECONDS = 1000L;

    @JSONField(serialize = false)
    public String getRequestName();

    @JSONField(serialize = false)
    public String getModule();

    @JSONField(serialize = false)
    public String getBaseUrl();

    @JSONField(serialize = false)
    public Class<? extends HttpResponse> getResultType();

    @JSONField(serialize = false)
    public String getCacheKey();

    @JSONField(serialize = false)
    public int getCacheMethod();

    @JSONField(serialize = false)
    public long getCacheTimeout();

}
