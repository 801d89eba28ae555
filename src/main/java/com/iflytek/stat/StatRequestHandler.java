/*
 * HTTP handler for stat uploads. It always returns the URL given at construction, sends the post
 * content through a StatHttpDownload, and turns the status code into a BaseResult passed to
 * handleResult.
 */
package com.iflytek.stat;

import android.content.Context;

import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;

import java.io.ByteArrayOutputStream;

/**
 * 用于实现一个统计发送用的请求handler。
 */
public class StatRequestHandler extends AbstractHttpRequest {

    String url;

    public StatRequestHandler(String url) {
        this.url = url;
    }

    @Override
    protected String buildUrl(BaseRequest request, String cityCode, boolean isCRBTLogin,
            boolean isSinaPresent) {
        return url;
    }

    @Override
    protected BaseResult parseResponse(ByteArrayOutputStream baoStream) {
        // The response body is never parsed. The outcome is judged in handleResponse from the
        // status code alone.
        return null;
    }

    @Override
    protected void initDownloader(byte[] postContent, Context context) {
        downloader = new StatHttpDownload(postContent, context);
    }

    @Override
    public void handleResponse() {
        BaseResult result = new BaseResult();
        int res = downloader.getStatusCode();
        // Only status 200 counts as "success". Every other code, including other 2xx codes,
        // becomes "failure".
        if (res == 200) {
            result.setStatus("success");
        } else {
            result.setStatus("failure");
        }
        handleResult(result);
    }

    @Override
    public long getTimeout() {
        return 0;
    }
}
