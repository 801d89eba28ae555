package com.iflytek.http;

import com.android.volley.Request;

import java.util.Map;

/**
 * Turns the raw reply of a Volley request (status, body length, body, headers) into a result
 * object; null when the body cannot be read.
 */
public interface ResponseParser<T> {
    public T parseResult(Request request, int statusCode, long length, byte[] content, Map headers);
}
