package com.iflytek.http;

import java.io.InputStream;

/**
 * Holds the callback interface of HttpUploader.
 */
public class HttpPostRequestTest {

    public interface UploadListener {
        /**
         * The server's reply; the stream is closed once this returns.
         */
        public void onUploadComplete(InputStream inStream);

        /**
         * One of HttpDownload's ERROR_* codes.
         */
        public void onUploadError(int errcode);
    }
}
