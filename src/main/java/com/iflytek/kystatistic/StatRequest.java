/*
 * An HTTP request that carries one batch of statistics. Its body text comes from StatConfig's
 * bodyBuilder, which is encoded as UTF-8 and passed through GzipUtils.compress. A 200 status is
 * turned into a RequestResult with status "success" in this class; any other response goes to the
 * base class's parsing.
 */
package com.iflytek.kystatistic;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.iflytek.utility.GzipUtils;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.utility.AppLog;
import com.iflytek.framework.http.HttpResponse;
import com.iflytek.framework.http.HttpResponseListener;
import com.iflytek.http.ResponseParser;
import com.iflytek.kystatistic.domain.BaseStat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class StatRequest extends com.iflytek.framework.http.BaseHttpRequest {

    private String deviceId;
    private String appVersion;

    private String cachedUrl = null;
    private String cachedBody = null;
    private String lastError = null;

    /**
     * addStats() copies the elements into this list, so later changes to the caller's list do not
     * alter this request's contents.
     */
    private ArrayList<BaseStat> stats;

    public StatRequest(String url, HttpResponseListener responseListener, String deviceId, String appVersion) {
        // Passes 1 and the tag "statplatform" to the base request along with the URL and listener.
        super(1, url, responseListener, "statplatform");
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        stats = new ArrayList<BaseStat>();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Stays null when no body text is built or when encoding or compression throws.
        byte[] bodyData = null;
        String mbody = buildBody();
        if (!StringUtils.isEmpty(mbody)) {
            AppLog.logDebug("PhoneSHow_Stat", "mbody" + mbody);
            try {
                byte[] a = mbody.getBytes("utf-8");
                ByteArrayOutputStream input = new ByteArrayOutputStream();
                input.write(a);
                // The UTF-8 bytes go through GzipUtils.compress, and its output stream becomes the
                // body.
                ByteArrayOutputStream output = GzipUtils.compress(input);
                bodyData = output.toByteArray();
                input.close();
                output.close();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bodyData;
    }

    public void addStats(List<BaseStat> stats) {
        if (stats != null) {
            this.stats.addAll(stats);
        }
    }

    public String buildBody() {
        // Returns null when no BodyBuilder was registered through StatConfig.init.
        String result = null;
        if (StatConfig.getInstance().bodyBuilder != null) {
            result = StatConfig.getInstance().bodyBuilder.buildBody(stats);
        }
        return result;
    }

    @Override
    public HttpResponse newErrorResult() {
        return new com.iflytek.framework.http.bean.RequestResult();
    }

    @Override
    public ResponseParser<? extends HttpResponse> getResultParser() {
        // No parser is supplied; parseNetworkResponse builds the result itself for status 200.
        return null;
    }

    @Override
    protected Response<HttpResponse> parseNetworkResponse(NetworkResponse response) {
        Response<HttpResponse> result = null;
        // Only an exact 200 is handled here, so a 204, for example, falls through to the base
        // parsing.
        if (response != null && HttpURLConnection.HTTP_OK == response.statusCode) {//正常请求返回
            AppLog.logDebug("Stat", "stat suc: 200");
            com.iflytek.framework.http.bean.RequestResult requestResult = new com.iflytek.framework.http.bean.RequestResult();
            requestResult.status = "success";
            result = Response.success(requestResult, HttpHeaderParser.parseCacheHeaders(response));
        } else {
            result = super.parseNetworkResponse(response);
        }
        return result;
    }
}
