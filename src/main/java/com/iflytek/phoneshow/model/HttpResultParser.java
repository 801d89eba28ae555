/*
 * Turns a raw HTTP body into an HttpResponse subclass. fromByteArray copies the bytes, gunzips
 * them when it can, and decodes them as UTF-8. parseResult then hands that text to fastjson
 * together with the class given at construction. Any failure along the way ends in a null result
 * rather than an exception for the caller.
 */
package com.iflytek.phoneshow.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.iflytek.utility.GzipUtils;
import com.iflytek.common.util.ExceptionUtils;
import com.iflytek.common.utils.IoUtils;
import com.iflytek.utility.AppLog;
import com.iflytek.framework.http.HttpResponse;
import com.iflytek.http.ResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class HttpResultParser implements ResponseParser<HttpResponse> {
    /**
     * Target type for JSON.parseObject; the parsed object is cast to HttpResponse, so it has to be
     * a subtype of it.
     */
    private Class<?> resultClazz;

    public HttpResultParser(Class<?> clz) {
        // Rejects clz only when HttpResponse itself is assignable to it, for example
        // HttpResponse.class or Object.class.
        if (clz.isAssignableFrom(HttpResponse.class)) {
            throw new IllegalArgumentException("类[" + clz.getName() + "]必须继承自BaseHttpResult");
        }
        this.resultClazz = clz;
    }

    /**
     * Returns null when result is null or when copying or decoding throws. A len of 0 or less
     * means the whole array is used, while a len above result.length makes write throw and also
     * yields null.
     */
    private String fromByteArray(byte[] result, long len) {
        String val = null;
        ByteArrayOutputStream baos = null;
        ByteArrayOutputStream baos2 = null;
        try {
            baos = new ByteArrayOutputStream();
            if (result != null) {
                baos.write(result, 0, (int) (len > 0 ? len : result.length));

                //如果解压失败就用原数据
                try {
                    // A body that is not gzip makes decompress throw IOException, so the raw bytes
                    // are used instead.
                    baos2 = GzipUtils.decompress(baos);
                } catch (IOException e) {
                    baos2 = baos;
                    e.printStackTrace();
                }
                byte[] retBytes = baos2.toByteArray();
                val = new String(retBytes, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // After the fallback, baos2 is the same object as baos; closing a
            // ByteArrayOutputStream twice has no effect.
            IoUtils.closeQuietly(baos2);
            IoUtils.closeQuietly(baos);
        }
        return val;
    }

    @Override
    public HttpResponse parseResult(Request request, int statuscode, long len, byte[] content, Map rsphds) {
        HttpResponse result = null;
        String val = fromByteArray(content, len);
        // Null or empty text, from a null body or a failed decode, gives a null response without
        // any parsing.
        if (TextUtils.isEmpty(val)) {
            result = null;
        } else {
            try {
                AppLog.logInfo("xiaoming", request.getUrl() + "\nretcontent:" + val + "\n" + request.getHeaders());
                // Parse errors go to ExceptionUtils and leave result null.
                result = (HttpResponse) JSON.parseObject(val, resultClazz);
            } catch (Exception e) {
                ExceptionUtils.handle(e);
            }
        }
        return result;
    }
}
