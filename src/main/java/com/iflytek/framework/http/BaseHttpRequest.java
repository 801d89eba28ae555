/*
 * Bridges Volley and the app's HttpResponseListener. startRequest adds the request to the shared
 * Volley queue, and Volley reads getHeaders and getBody when it sends it. parseNetworkResponse
 * turns the reply bytes into an HttpResponse with the subclass parser. deliverResponse or
 * deliverError then passes a result to notifyListener, which attaches this request before calling
 * the listener.
 */
package com.iflytek.framework.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.iflytek.http.HttpCancelHelper;
import com.iflytek.http.ResponseParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley request of the smart-call/statistics stack. Subclasses give the body (getPostContent or
 * getBody), the parser of the reply and the result to report on failure. The listener gets the
 * parsed result with flag 0, or the error result with flag 1 (failure) or 2 (timeout); either
 * way the result names this request.
 */
public abstract class BaseHttpRequest extends Request<HttpResponse> implements HttpRequest {

    private HttpResponseListener listener;
    private Map<String, String> headers = new HashMap<String, String>();

    /**
     * name tags the request in the queue.
     */
    public BaseHttpRequest(int method, String url, HttpResponseListener listener, String name) {
        // The Volley error listener is null because deliverError is overridden and reports errors
        // through the same listener as successes.
        super(method, url, null);
        this.listener = listener;
        setTag(name);
    }

    public BaseHttpRequest(String url, HttpResponseListener listener, String name) {
        this(Method.POST, url, listener, name);
    }

    public void addHttpHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The live map is returned, so headers must be added before startRequest to be sent with
        // the request.
        return headers;
    }

    public byte[] getPostContent() {
        return null;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return getPostContent();
    }

    public abstract HttpResponse newErrorResult();

    public abstract ResponseParser<? extends HttpResponse> getResultParser();

    @Override
    protected Response<HttpResponse> parseNetworkResponse(NetworkResponse response) {
        ResponseParser<? extends HttpResponse> parser = getResultParser();
        HttpResponse result = null;
        // A missing parser, null reply data or a parser that returns null all end as a ParseError,
        // which Volley passes to deliverError. A ParseError is not a TimeoutError, so the listener
        // gets newErrorResult() with flag 1.
        if (parser != null && response.data != null) {
            result = parser.parseResult(this, response.statusCode, response.data.length,
                    response.data, response.headers);
        }
        if (result == null) {
            return Response.error(new ParseError(response));
        }
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(HttpResponse response) {
        notifyListener(response, 0);
    }

    @Override
    public void deliverError(VolleyError error) {
        notifyListener(newErrorResult(), error instanceof TimeoutError ? 2 : 1);
    }

    private void notifyListener(HttpResponse response, int flag) {
        if (response != null) {
            // The request is attached to error results too, so a listener shared by several
            // requests can tell which one failed, even with flag 1 or 2.
            response.setHttpRequest(this);
        }
        if (listener != null) {
            listener.onRequestResponse(response, flag);
        }
    }

    @Override
    public void startRequest(Context context) {
        HttpCancelHelper.getQueue(context).add(this);
    }

    @Override
    public void cancelReq() {
        cancel();
    }
}
