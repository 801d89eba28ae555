package com.iflytek.stat;

import android.content.Context;

import com.iflytek.http.HttpDownload;

/**
 * The downloader of statistics-platform uploads: posts the body to the signed URL; the handler
 * judges the upload by the reply's status code.
 */
public class StatHttpDownload extends HttpDownload {

    public StatHttpDownload(byte[] postData, Context context) {
        super(postData, context);
    }
}
