/*
 * setFileList stores a copy of the list, and start() runs one thread over it in order. For each
 * file whose path does not yet exist, it calls download() and broadcasts the path after a success.
 * download() streams a 200 reply into path plus ".tmp" and renames it onto the final path, so a
 * partial file is never left at the final path. stop() sets a flag and disconnects the current
 * connection from any thread; both the loop and the copy check that flag.
 */
package com.iflytek.http;

import android.content.Context;
import android.content.Intent;

import com.iflytek.common.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a list of files one after another on a worker thread. Each file is written to a
 * ".tmp" beside its path and renamed when complete, then announced with the "splash_downloaded"
 * broadcast (extra "file_path"). Files already on disk are skipped; a failed file is left out.
 */
public class MultiFileDownloader {

    public static final String ACTION_DOWNLOADED = "splash_downloaded";
    public static final String EXTRA_FILE_PATH = "file_path";
    private static final int TIMEOUT = 30 * 1000;

    public static class FileItem {
        public String url;
        public String path;

        public FileItem(String url, String path) {
            this.url = url;
            this.path = path;
        }
    }

    private Context context;
    private List<FileItem> files = new ArrayList<FileItem>();
    private volatile boolean stopped = false;
    private volatile HttpURLConnection connection;

    public MultiFileDownloader(Context context) {
        this.context = context;
    }

    public void setFileList(List<FileItem> list) {
        // Copied so that later changes to the caller's list do not affect a download in progress.
        files = new ArrayList<FileItem>(list);
    }

    public void start() {
        stopped = false;
        // The thread keeps this list, so calling setFileList after start() only affects the next
        // start().
        final List<FileItem> items = files;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (FileItem item : items) {
                    if (stopped) {
                        return;
                    }
                    // Existing files are skipped, so a later start() downloads only the files that
                    // are still missing.
                    if (item == null || item.url == null || item.path == null
                            || new File(item.path).exists()) {
                        continue;
                    }
                    if (download(item)) {
                        Intent intent = new Intent(ACTION_DOWNLOADED);
                        intent.putExtra(EXTRA_FILE_PATH, item.path);
                        context.sendBroadcast(intent);
                    }
                }
            }
        }, "MultiFileDownloader").start();
    }

    public void stop() {
        stopped = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private boolean download(FileItem item) {
        File target = new File(item.path);
        File temp = new File(item.path + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(item.url).openConnection();
            connection = conn;
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status other than 200, including other 2xx codes, skips the file without a
            // broadcast.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int n;
            while (!stopped && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            // A stop during the copy returns false without renaming, so the partial temp file is
            // not promoted to the final path.
            return !stopped && temp.renameTo(target);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
            connection = null;
            // After a successful rename the temp path no longer exists. On any failure or stop
            // this removes the partial download, so each attempt writes its .tmp from scratch.
            temp.delete();
        }
    }
}
