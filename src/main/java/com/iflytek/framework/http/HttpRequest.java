package com.iflytek.framework.http;

import android.content.Context;

/**
 * A request of the smart-call/statistics stack as its reply sees it: it can be started and
 * cancelled, and HttpResponse.getHttpRequest() names it so listeners tell replies apart.
 */
public interface HttpRequest {
    public void startRequest(Context context);

    public void cancelReq();
}
