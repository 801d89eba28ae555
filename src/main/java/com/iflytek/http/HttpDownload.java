package com.iflytek.http;

import android.content.Context;

import com.iflytek.common.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends one HTTP request over HttpURLConnection (POST when there is a body, else GET) and copies
 * the reply into the caller's buffer, reporting to a DownloadListener. The request runs on a
 * worker thread, or on the calling thread when syncMode is set; callbacks come on that thread.
 * After cancel() no callback is made.
 */
public class HttpDownload {

    /** Error codes passed to onDownloadError (and to upload listeners). */
    public static final int ERROR_NETWORK = 0;
    public static final int ERROR_HTTP = 1;
    public static final int ERROR_TIMEOUT = 2;

    private static final int DEFAULT_TIMEOUT = 30 * 1000;

    /**
     * When true, requests run on the calling thread and background pools run their tasks inline.
     */
    public static boolean syncMode = false;

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    protected byte[] postData;
    protected Context context;
    private int timeout = DEFAULT_TIMEOUT;
    private volatile boolean cancelled = false;
    private volatile HttpURLConnection connection;
    private int statusCode = -1;

    public HttpDownload(byte[] postData, Context context) {
        this.postData = postData;
        this.context = context;
    }

    /**
     * Connect and read timeout in milliseconds; 0 waits without limit.
     */
    public void setTimeout(long timeout) {
        this.timeout = (int) timeout;
    }

    /**
     * HTTP status of the last reply, -1 before one has arrived.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * A non-null post replaces the body given to the constructor.
     */
    public void startDownload(final String url, final ByteArrayOutputStream output,
            final DownloadListener listener, byte[] post) {
        if (post != null) {
            postData = post;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                download(url, output, listener);
            }
        };
        if (syncMode) {
            task.run();
        } else {
            sExecutor.execute(task);
        }
    }

    protected void download(String url, OutputStream output, DownloadListener listener) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            if (postData != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(postData.length);
                OutputStream out = conn.getOutputStream();
                out.write(postData);
                out.close();
            }
            statusCode = conn.getResponseCode();
            if (cancelled) {
                return;
            }
            if (statusCode < 200 || statusCode > 299) {
                listener.onDownloadError(ERROR_HTTP, "HTTP " + statusCode);
                return;
            }
            listener.onDownloadStart(url, conn.getContentLength(), conn.getContentType());
            in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (!cancelled && (n = in.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            if (!cancelled) {
                listener.handleResponse();
            }
        } catch (SocketTimeoutException e) {
            if (!cancelled) {
                listener.onDownloadError(ERROR_TIMEOUT, e.toString());
            }
        } catch (IOException e) {
            if (!cancelled) {
                listener.onDownloadError(ERROR_NETWORK, e.toString());
            }
        } finally {
            IoUtils.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
            connection = null;
        }
    }

    public interface DownloadListener {
        public void onDownloadStart(String url, long totalBytes, String contentType);

        public void onDownloadComplete();

        public void onDownloadError(int errorCode, String errorMessage);

        /**
         * Called once the whole reply is in the buffer; by default it hands on to
         * onDownloadComplete.
         */
        default void handleResponse() {
            onDownloadComplete();
        }
    }
}
