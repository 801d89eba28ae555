package com.iflytek.framework.http.bean;

import com.iflytek.framework.http.HttpResponse;

/**
 * A result that only carries a status word ("success" on success).
 */
public class RequestResult extends HttpResponse {
    public String status;

    @Override
    public boolean requestSuc() {
        return "success".equals(status);
    }
}
