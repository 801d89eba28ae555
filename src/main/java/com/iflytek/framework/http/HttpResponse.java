package com.iflytek.framework.http;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Base of the results of the smart-call/statistics stack (parsed from JSON). The request that
 * produced a result is attached before it reaches the HttpResponseListener.
 */
public class HttpResponse {

    private HttpRequest httpRequest;

    @JSONField(serialize = false, deserialize = false)
    public HttpRequest getHttpRequest() {
        return httpRequest;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setHttpRequest(HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    /**
     * Subclasses say when the server reported success.
     */
    public boolean requestSuc() {
        return false;
    }
}
