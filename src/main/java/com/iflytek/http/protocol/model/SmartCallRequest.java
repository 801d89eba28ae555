/*
 * Sends a request described by an IRequestParams object. The URL is built from its base URL,
 * module and request name, and a short timestamp and a random request id go out as headers. The
 * parameters are serialized to JSON, encrypted and gzip-compressed to form the body.
 * SmartResultParser parses replies into the params' result type, and a bare instance of that type
 * serves as the error result.
 */
package com.iflytek.http.protocol.model;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.iflytek.common.utils.DateUtils;
import com.iflytek.framework.http.BaseHttpRequest;
import com.iflytek.framework.http.HttpResponse;
import com.iflytek.framework.http.HttpResponseListener;
import com.iflytek.http.ResponseParser;
import com.iflytek.utility.AesEncryptor;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.ByteEncryptor;
import com.iflytek.utility.GzipUtils;
import com.iflytek.utility.SecurityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

public class SmartCallRequest<T extends IRequestParams> extends BaseHttpRequest {
    /**
     * Selects the body encoding. Mode 2 uses AesEncryptor with a key built from the timestamp and
     * request id; any other value uses ByteEncryptor with a key from SecurityUtils.
     */
    private int cryptMode = 2;
    /**
     * A random UUID with the dashes removed, giving 32 lowercase hex characters. It is sent in the
     * f header and also feeds the key.
     */
    public String requestId = UUID.randomUUID().toString().replace("-", "").toLowerCase();
    /**
     * Formatted as yyyyMMddHHmmss at construction; the constructor then keeps only its last six
     * characters, the HHmmss part.
     */
    private String timestamp = DateUtils.formatTime("yyyyMMddHHmmss", System.currentTimeMillis());
    private T params;
    private Context context;

    public static String buildUrl(IRequestParams params) {
        String module = params.getModule();
        String name = params.getRequestName();
        String baseUrl = params.getBaseUrl();

        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "http://client.service.example/";
        } else {
            baseUrl = params.getBaseUrl();
        }
        // The capacity is only a size hint. For example, a base ending in a slash, module "user"
        // and name "login" give base + "user/login".
        StringBuilder url = new StringBuilder(baseUrl.length() + module.length() + name.length() + 3);
        url.append(baseUrl);
        if (!baseUrl.endsWith("/")) {
            url.append("/");
        }
        url.append(module);
        if (!module.endsWith("/")) {
            url.append("/");
        }
        url.append(name);
        return url.toString();
    }

    public SmartCallRequest(String sid, HttpResponseListener listener, T params) {
        super(buildUrl(params), listener, params.getRequestName());
        // This must run before the headers are added and before getPostContent, because the t
        // header and the key both read the shortened six-character value.
        this.timestamp = this.timestamp.substring(this.timestamp.length() - 6);
        this.params = params;
        addHttpHeader("t", this.timestamp);
        addHttpHeader("f", requestId);
        addHttpHeader("sid", sid);
        addHttpHeader("Accept-Encoding", "gzip,*");
    }

    protected String toJsonBody() {
        String contentStr = JSON.toJSONString(params);
        return contentStr;
    }

    @Override
    public final byte[] getPostContent() {
        byte[] payload = null;

        if (cryptMode == 2) {
            // The key is characters 2–4 of the six-character timestamp followed by characters 7–19
            // of the request id, so 3 + 13 = 16 characters. Both sources also travel as headers.
            String key = timestamp.substring(2, 5) + requestId.substring(7, 20);
            try {
                String contentStr = toJsonBody();
                AppLog.logError("postcotent", getUrl() + "\n" + contentStr);
                byte[] bytes = AesEncryptor.encrypt(contentStr, key);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                os.write(bytes);

                // The ciphertext is gzip-compressed. If compress returns null, the payload stays
                // null.
                ByteArrayOutputStream compressStream = GzipUtils.compress(os);
                if (compressStream != null) {
                    payload = compressStream.toByteArray();
                    compressStream.close();
                }
                os.close();
            } catch (Exception error) {
                AppLog.logError("postcotent", getUrl() + "\n" + error.toString());
            }
        } else {
            // In this branch every exception is swallowed, which leaves the body null.
            try {
                String contentStr = toJsonBody();
                byte[] key = SecurityUtils.deriveKey(context, timestamp);
                byte[] postContent = ByteEncryptor.encrypt(contentStr.getBytes("utf-8"), key);
                try {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    b.write(postContent);

                    ByteArrayOutputStream temp = GzipUtils.compress(b);
                    payload = temp.toByteArray();
                    b.close();
                    temp.close();
                } catch (IOException ignore) {}
            } catch (Exception ignore) {}
        }
        return payload;
    }

    @Override
    public HttpResponse newErrorResult() {
        // Creates an empty instance of the params' result type through its no-argument
        // constructor. If that fails, the error is logged and null is returned.
        Class<? extends HttpResponse> resultType = params.getResultType();
        HttpResponse errorResult = null;
        try {
            errorResult = resultType.newInstance();
        } catch (Exception error) {
            AppLog.logError("newErrorResult", String.valueOf(resultType) + "\n" + error.toString());
        }
        return errorResult;
    }

    @Override
    public ResponseParser<? extends HttpResponse> getResultParser() {
        return new SmartResultParser(params.getResultType());
    }

}
