package com.iflytek.framework.http;

/**
 * Receives the result of a framework.http request. flag: 0 success (response parsed), 1 failure,
 * 2 timeout; on failure response is the request's error result (it may be null).
 */
public interface HttpResponseListener {
    public void onRequestResponse(HttpResponse response, int flag);
}
