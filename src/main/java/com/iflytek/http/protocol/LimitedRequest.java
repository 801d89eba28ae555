/*
 * Base for requests paged by offset and limit, with limit defaulting to 20 and offset set by
 * callers.
 */
package com.iflytek.http.protocol;

public abstract class LimitedRequest extends BaseRequest {
    protected int offset = 0;
    protected int limit = 20;

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
