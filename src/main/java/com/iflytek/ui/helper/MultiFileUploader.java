/*
 * Uploads a file one block at a time. start fixes the block size and count, then sendBlock reads
 * the block at blockIndex and hands it to the uploader. Each successful callback advances
 * blockIndex and sends the next block, so a block goes out only after the reply to the one before
 * it. setFilePath and setUploader must be called before start, and cancelled stops further blocks
 * and keeps the listener from being called.
 */
package com.iflytek.ui.helper;

import android.content.Context;

import com.iflytek.AppConfig;
import com.iflytek.bli.AppInfo;
import com.iflytek.common.utils.IoUtils;
import com.iflytek.http.HttpDownload;
import com.iflytek.http.protocol.uploadscript.UploadScriptResult;
import com.iflytek.http.protocol.uploadscript.UploadScriptResultV5;
import com.iflytek.http.protocol.uploadscript.UploadScriptUploader;
import com.iflytek.ui.SessionManager;
import com.iflytek.utility.SecurityUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Uploads one local file through an UploadScriptUploader, block after block. Every block after
 * the first names the server path that the reply to the previous one gave; the last reply, or
 * the first unsuccessful one, goes to the UploadListener (on the uploader's thread).
 */
public class MultiFileUploader implements UploadScriptUploader.Listener {

    public interface UploadListener {
        public void onUploadComplete(UploadScriptResult result);

        public void onUploadV5Complete(UploadScriptResultV5 result);

        /**
         * One of HttpDownload's ERROR_* codes.
         */
        public void onUploadError(int errorCode);
    }

    private static final int BLOCK_SIZE = 100 * 1024;

    private String filePath;
    private UploadScriptUploader uploader;
    private UploadListener listener;
    private Context context;
    /**
     * Volatile, so a cancel() from another thread is seen by sendBlock and the uploader's
     * callbacks.
     */
    private volatile boolean cancelled = false;
    private long blockSize;
    private int blockCount;
    private int blockIndex;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setUploader(UploadScriptUploader uploader) {
        this.uploader = uploader;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * With splitBlocks false the whole file goes as one block.
     */
    public void start(boolean splitBlocks, Context context) {
        this.context = context;
        cancelled = false;
        long length = new File(filePath).length();
        // Without splitting, the block is the whole file, but at least 1 so the count below never
        // divides by zero for an empty file.
        blockSize = splitBlocks ? BLOCK_SIZE : Math.max(length, 1);
        // Ceiling division: a 256000-byte file in 102400-byte blocks gives (256000 + 102399) /
        // 102400 = 3 blocks. An empty file still counts as one block.
        blockCount = (int) Math.max(1, (length + blockSize - 1) / blockSize);
        blockIndex = 0;
        uploader.setListener(this);
        sendBlock(null);
    }

    public void cancel() {
        cancelled = true;
        if (uploader != null) {
            uploader.cancel();
        }
    }

    private void sendBlock(String serverPath) {
        if (cancelled) {
            return;
        }
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(filePath, "r");
            long offset = blockIndex * blockSize;
            // The last block takes only what is left: block 2 of 256000 bytes starts at 204800 and
            // reads 51200 bytes. If the file has shrunk, the size drops to 0 instead of going
            // negative.
            byte[] block = new byte[(int) Math.max(0, Math.min(blockSize, file.length() - offset))];
            file.seek(offset);
            file.readFully(block);
            uploader.setStream(new ByteArrayInputStream(block));
            String baseUrl = SessionManager.getInstance().getBaseUrl();
            uploader.upload(context, baseUrl != null ? baseUrl : AppConfig.serverUrl,
                    SecurityUtils.generateToken(), AppInfo.getInstance().getAppId(),
                    SessionManager.getInstance().getUserId(), serverPath, blockIndex, blockCount);
        } catch (IOException e) {
            // A failure to read the local block is reported to the listener as a network error.
            onError(HttpDownload.ERROR_NETWORK);
        } finally {
            IoUtils.closeQuietly(file);
        }
    }

    @Override
    public void onError(int e) {
        if (!cancelled && listener != null) {
            listener.onUploadError(e);
        }
    }

    @Override
    public void onSuccess(UploadScriptResult result) {
        if (cancelled) {
            return;
        }
        // blockIndex advances only on a successful reply. An unsuccessful reply also ends here as
        // "complete", so the listener must check requestSuccess itself.
        if (result.requestSuccess() && ++blockIndex < blockCount) {
            sendBlock(result.mPath);
        } else if (listener != null) {
            listener.onUploadComplete(result);
        }
    }

    @Override
    public void onSuccessV5(UploadScriptResultV5 result) {
        if (cancelled) {
            return;
        }
        if (result.requestSuccess() && ++blockIndex < blockCount) {
            // The V5 reply carries the next block's server path in mServerAudioUrl rather than
            // mPath.
            sendBlock(result.mServerAudioUrl);
        } else if (listener != null) {
            listener.onUploadV5Complete(result);
        }
    }
}
