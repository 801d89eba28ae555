/*
 * Uploads one body with POST. setUrl, setInputStream and setListener store what upload() later
 * reads on its own thread, so all three must be called before start(). upload() copies exactly
 * length bytes from the caller's stream into a fixed-length request. It then hands the reply
 * stream to the listener or reports one of HttpDownload's error codes. cancel() sets a flag and
 * disconnects the current connection, and it may be called from any thread.
 */
package com.iflytek.http;

import android.content.Context;

import com.iflytek.common.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * POSTs a stream of known length to a URL on a worker thread and hands the reply stream to an
 * UploadListener. After cancel() no callback is made.
 */
public class HttpUploader {

    private static final int TIMEOUT = 30 * 1000;

    private Context context;
    private String url;
    private String contentType;
    private InputStream input;
    private int length;
    private HttpPostRequestTest.UploadListener listener;
    private volatile boolean cancelled = false;
    /**
     * Kept so that cancel() can disconnect a connection upload() is blocked on; it is cleared
     * again when upload() ends.
     */
    private volatile HttpURLConnection connection;

    public HttpUploader(Context context) {
        this.context = context;
    }

    /**
     * A null contentType leaves the connection's default.
     */
    public void setUrl(String url, String contentType) {
        this.url = url;
        this.contentType = contentType;
    }

    public void setInputStream(InputStream input, int length) {
        this.input = input;
        this.length = length;
    }

    public void setListener(HttpPostRequestTest.UploadListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, "HttpUploader").start();
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private void upload() {
        HttpURLConnection conn = null;
        InputStream reply = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The request length is fixed in advance, so the loop below must deliver exactly
            // length bytes.
            conn.setFixedLengthStreamingMode(length);
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            OutputStream out = conn.getOutputStream();
            byte[] buffer = new byte[8192];
            int left = length;
            while (left > 0 && !cancelled) {
                // Each read asks for no more than is still owed: with length 20000, the reads
                // request up to 8192, 8192 and then 3616 bytes, never reading past the body.
                int n = input.read(buffer, 0, Math.min(buffer.length, left));
                if (n == -1) {
                    // A stream shorter than length is reported as a network error (ERROR_NETWORK)
                    // instead of being sent as a short request.
                    throw new IOException("stream ended " + left + " bytes early");
                }
                out.write(buffer, 0, n);
                left -= n;
            }
            out.close();
            int status = conn.getResponseCode();
            if (cancelled) {
                return;
            }
            if (status < 200 || status > 299) {
                listener.onUploadError(HttpDownload.ERROR_HTTP);
                return;
            }
            reply = conn.getInputStream();
            listener.onUploadComplete(reply);
        } catch (SocketTimeoutException e) {
            if (!cancelled) {
                listener.onUploadError(HttpDownload.ERROR_TIMEOUT);
            }
        } catch (IOException e) {
            if (!cancelled) {
                listener.onUploadError(HttpDownload.ERROR_NETWORK);
            }
        } finally {
            IoUtils.closeQuietly(reply);
            if (conn != null) {
                conn.disconnect();
            }
            connection = null;
        }
    }
}
