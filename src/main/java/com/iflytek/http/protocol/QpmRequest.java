/*
 * Base for requests sent through UrlHttpRequest with _requestName as the URL, the alternate URL
 * builder and a parser each subclass supplies.
 */
package com.iflytek.http.protocol;

public abstract class QpmRequest extends ApiRequest {
    protected final String protocolTag = "qpm";

    @Override
    public AbstractHttpRequest getRequestHandler() {
        return new UrlHttpRequest(_requestName, createParser(), true);
    }

    abstract protected JsonResultParser createParser();
    
}
