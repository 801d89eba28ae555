/*
 * Downloads one music file over HTTP into a save directory on external storage, running each task
 * on one shared worker thread. run() first tries shortcuts (final file already present, or a
 * cached copy), then calls connect() to open a ranged request and learn the total length, and
 * repeats connect() plus writeToFile() until the ".temp" file reaches that length or running is
 * cleared. writeToFile() appends chunks to the temp file and updates the item's downloaded size.
 * Once the full length is reached, it renames the temp file to its final name. Progress,
 * completion, storage and error events go to a weakly held DownloadListener.
 */
package com.iflytek.http;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.iflytek.common.utils.StoragePaths;
import com.iflytek.common.utils.UrlUtils;
import com.iflytek.utility.NetworkTypeUtils;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.FileUtil;
import com.iflytek.utility.MediaScanHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MusicDownloadTask extends BaseHttpRequest implements Comparable, Runnable
{
    private static final String sCacheDir = StoragePaths.getInstance().getRingDir();
    private BufferedInputStream bufferedInput;
    private int totalLength;
    private InputStream inputStream;
    private File tempFile;
    private long startOffset;
    private long rangeSize;
    private RandomAccessFile randomAccessFile;
    private String saveDir;
    private String fileName;
    private boolean useCache;
    /**
     * Milliseconds slept after each read in writeToFile, which throttles the download; the
     * constructor fixes it at 50.
     */
    private int sleepInterval;
    /**
     * Stop signal shared by both loops: cancel(), reportError(), a space shortage in writeToFile
     * and completion all clear it, and run() and writeToFile() test it on every pass; volatile
     * because cancel() may come from another thread.
     */
    public volatile boolean running;
    private WebMusicItem musicItem;

    /**
     * Held weakly so a queued task does not keep the listener alive; every callback site checks
     * both the reference and its referent for null.
     */
    private WeakReference<DownloadListener> listenerRef;
    private Context context;
    /**
     * One worker thread serves all tasks; waiting tasks sit in a priority queue ordered through
     * compareTo, and since comparePriority returns 0, every task ranks equal.
     */
    private static ThreadPoolExecutor sExecutor = null;

    static
    {
        sExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
                                           new PriorityBlockingQueue<Runnable>(1));
    }

    @Override
    public int compareTo(Object another)
    {
        return comparePriority((HttpDownload) another);
    }

    public MusicDownloadTask(WebMusicItem webItem, Context context,
                             String sdcardSaveDir, boolean useCache)
    {
        saveDir = sCacheDir;
        this.useCache = false;
        sleepInterval = 50;
        running = false;
        if (sdcardSaveDir != null)
        {
            saveDir = sdcardSaveDir;
        }
        this.useCache = useCache;
        this.context = context;
        musicItem = webItem;
        running = true;

        fileName = musicItem.getFileName();

        // From here the item's file name names the temp file, so reportError and commitTempFile
        // find the partial download through musicItem.getFileName(), while fileName keeps the
        // target name.
        musicItem.setFileName(fileName + ".temp");
    }

    public void setListener(DownloadListener listener)
    {
        listenerRef = new WeakReference<DownloadListener>(listener);
    }

    public void startTask()
    {
        // Before queuing, the waiting task at the head of the queue is removed and cancelled, so a
        // new request replaces one that had not started; a task already on the worker keeps
        // running.
        BlockingQueue<Runnable> workQueue = sExecutor.getQueue();
        if ((workQueue != null) && (!workQueue.isEmpty()))
        {
            Runnable runnable = workQueue.peek();
            if (null != runnable)
            {
                sExecutor.remove(runnable);
                if (runnable instanceof MusicDownloadTask)
                {
                    ((MusicDownloadTask) runnable).cancel();
                }
            }
        }
        sExecutor.execute(this);
    }

    public void writeToFile()
    {
        if (!StoragePaths.getInstance().isExternalStorageAvailable()) {
            if (listenerRef != null) {
                DownloadListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onSdcardInvalid();
                }
            }
            this.running = false;
            return;
        }

        StoragePaths.getInstance().ensureRingDir();

        try
        {
            byte[] buffer = new byte[5 * 10 *1024];
            this.bufferedInput = new BufferedInputStream(this.inputStream);

            if (this.tempFile == null)
            {
                this.tempFile = new File(this.saveDir + this.musicItem.getFileName());
            }

            if ((!this.tempFile.exists()) && (this.running))
            {
                this.tempFile.createNewFile();
            }

            // Counting starts from the size connect() recorded, which is the temp file length, or
            // 0 after a full restart, so progress carries on across range requests.
            int currentLength = this.musicItem.getCurrentDownloadingSize();
            this.randomAccessFile = new RandomAccessFile(this.tempFile, "rw");
            this.randomAccessFile.seek(this.tempFile.length());
            while (this.running)
            {
                int bufferLength = this.bufferedInput.read(buffer);
                // End of this response's stream; run() then decides whether to reconnect by
                // comparing the temp file length with totalLength.
                if (bufferLength == -1)
                    return;

                if (this.sleepInterval > 0)
                {
                    Thread.sleep(this.sleepInterval);
                }

                if (!StoragePaths.getInstance().isExternalStorageAvailable()) {
                    reportError(true);
                    throw new IOException();
                }

                // Free space is compared with the bytes still missing, e.g. a 5,000,000-byte file
                // with 3,000,000 written needs at least 2,000,000 bytes free.
                int fileRemainLength = this.musicItem.getFileLength() - currentLength;
                if (getAvailableSpace() < fileRemainLength) {
                    this.running = false;
                    if (listenerRef != null) {
                        DownloadListener listener = listenerRef.get();
                        if (listener != null) {
                            listener.onSdcardSpaceError();
                        }
                        throw new IOException();
                    }
                }

                this.randomAccessFile.write(buffer, 0, bufferLength);
                currentLength += bufferLength;
                boolean isFinished = false;

                // Reaching or passing the advertised length ends the download; the count is
                // clamped so the reported size never exceeds the file length.
                if (currentLength >= this.musicItem.getFileLength())
                {
                    isFinished = true;
                    currentLength = this.musicItem.getFileLength();
                }

                this.musicItem.setCurrentDownloadingSize(currentLength);

                if (isFinished)
                {
                    commitTempFile();
                    this.running = false;
                    return;
                }

                if (listenerRef != null)
                {
                    DownloadListener listener = listenerRef.get();
                    if (listener != null)
                    {
                        listener.onProgress(this.musicItem);
                    }
                }
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeStreams();
        }
    }

    /**
     * Moves the finished temp file to the target name, or to a numbered name when the target
     * already exists; if the rename fails, the temp file is deleted and the listener gets
     * onError(true).
     */
    private void commitTempFile()
    {
        String tempFileName = musicItem.getFileName();
        File tmpFile = new File(saveDir + tempFileName);
        File dstFile = new File(saveDir + fileName);

        if (tmpFile.renameTo(dstFile.exists() ? generateUniqueFile(dstFile) : dstFile))
        {
            musicItem.setFileName(fileName);
            finishDownload();
        }
        else
        {
            tmpFile.delete();
            if (listenerRef != null)
            {
                DownloadListener listener = listenerRef.get();
                if (listener != null)
                {
                    listener.onError(true);
                }
            }
        }
    }

    /**
     * Drops the task from the executor queue if it is still waiting, and clears running so an
     * active download stops at its next loop check.
     */
    public void cancel()
    {
        sExecutor.remove(this);
        this.running = false;
    }

    /**
     * Requests bytes startOffset..startOffset+rangeSize, where startOffset is the current temp
     * file length, and reads the total size from the response. On success inputStream is ready for
     * writeToFile(). On failure reportError() runs with true for bad responses, sizes and URLs,
     * and with false for I/O errors.
     */
    public void connect()
    {
        try {
            File saveDirFile = new File(this.saveDir);
            if(!saveDirFile.exists()) {
                saveDirFile.mkdirs();
            }

            if ((!this.tempFile.exists()) && (this.running)) {
                this.tempFile.createNewFile();
            }

            this.musicItem.setCurrentDownloadingSize((int) this.tempFile.length());
            this.startOffset = this.tempFile.length();

            String downloadUrl = this.musicItem.getFileDownloadUrl();
            String utf8Url = UrlUtils.urlEncodeUtf8(downloadUrl);
            // The first call uses a 51200-byte range; after a valid response rangeSize becomes the
            // total length, so later requests ask for everything from startOffset on.
            if(this.rangeSize <= 0) {
                this.rangeSize = 51200L;
            }
            this.openConnection(utf8Url, this.startOffset, this.startOffset + this.rangeSize);

            AppLog.logError("DownloadUrl= ", this.musicItem.getFileDownloadUrl());
            int responseCode = this.connection.getResponseCode();
            if(200 != responseCode && 206 != responseCode) {
                this.reportError(true);
                return;
            } else {
                // A 200 answer to a request with a nonzero offset means the server sent the whole
                // file, so the partial temp file is emptied and counting restarts at 0.
                if (200 == responseCode && this.startOffset > 0) {
                    this.tempFile.delete();
                    this.tempFile.createNewFile();
                    this.musicItem.setCurrentDownloadingSize(0);
                }
                String range = this.connection.getHeaderField("Content-Range");
                if(range == null) {
                    this.totalLength = this.connection.getContentLength();
                } else {
                    // The total size is the part after '/', e.g. "bytes 0-51200/3000000" gives
                    // 3000000.
                    this.totalLength = Integer.parseInt(range.substring(range.indexOf("/") + 1));
                }

                AppLog.logError("liangma", "\u7f51\u7edc\u8fd4\u56de\u6587\u4ef6\u5927\u5c0f" + this.totalLength);

                // Lengths above 102400000 bytes are rejected, and so is an unknown length (-1).
                if(this.totalLength <= 102400000 && this.totalLength != -1) {
                    this.rangeSize = (long)this.totalLength;
                } else {
                    this.reportError(true);
                    return;
                }

                this.inputStream = this.connection.getInputStream();
                if(this.totalLength != -1) {
                    this.musicItem.setFileLength(this.totalLength);
                }

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            reportError(true);
        } catch (IOException e) {
            e.printStackTrace();
            this.reportError(false);
        }

    }

    /**
     * Stops the task, closes the streams and deletes the file named by the item, which is the temp
     * file while downloading, then passes isError to onError.
     */
    private void reportError(boolean isError)
    {
        this.running = false;
        closeStreams();
        File file = new File(this.saveDir + this.musicItem.getFileName());
        if(file.exists()) {
            file.delete();
        }

        if(this.listenerRef != null) {
            MusicDownloadTask.DownloadListener listener = (MusicDownloadTask.DownloadListener)this.listenerRef.get();
            if(listener != null) {
                listener.onError(isError);
            }
        }

    }

    /**
     * Inserts "(n)" before the extension, with n counting up from 1 until no such file exists:
     * "song.mp3" becomes "song(1).mp3", then "song(2).mp3". It overwrites the fileName field so
     * finishDownload scans the new name, and it expects fileName to contain a dot.
     */
    private File generateUniqueFile(File dstFile)
    {
        int pathCount = 0;
        String suffix = fileName.substring(fileName.lastIndexOf('.'));
        String fileNamePrefix = fileName.substring(0, fileName.lastIndexOf('.'));
        do {
            fileName = fileNamePrefix + "(" + (++pathCount) + ")" + suffix;
            dstFile = new File(saveDir + fileName);
        } while (dstFile.exists());
        return dstFile;
    }

    /**
     * Disconnects and closes each open resource, nulling the stream fields so that a second call
     * skips them.
     */
    @Override
    public void closeStreams()
    {
        if (this.connection != null)
        {
            this.connection.disconnect();
        }
        if (this.inputStream != null)
        {
            try
            {
                this.inputStream.close();
                this.inputStream = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        if (this.randomAccessFile != null)
        {
            try
            {
                this.randomAccessFile.close();
                this.randomAccessFile = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        if (this.bufferedInput != null)
        {
            try
            {
                this.bufferedInput.close();
                this.bufferedInput = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run()
    {
        // With no external storage or no free space, the task sends onSdcardInvalid and ends
        // without downloading; the callback runs on the UI thread when the context is an Activity.
        if ((!StoragePaths.getInstance().isExternalStorageAvailable()) || (getAvailableSpace() <= 0L))
        {
            Activity activity = null;
            if (context instanceof Activity)
                activity = (Activity)context;
            if (activity != null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (listenerRef != null)
                        {
                            DownloadListener listener = listenerRef.get();
                            if (listener != null)
                            {
                                listener.onSdcardInvalid();
                            }
                        }
                    }
                });
            }
            else if (listenerRef != null)
            {
                DownloadListener listener = listenerRef.get();
                if (listener != null)
                {
                    listener.onSdcardInvalid();
                }
            }
            closeStreams();
            return;
        }

        // A file already at the target path counts as downloaded: completion is reported and
        // nothing is fetched.
        File localFile = new File(saveDir + fileName);
        if (localFile.exists())
        {
            closeStreams();
            musicItem.setFileName(fileName);
            finishDownload();
            return;
        }

        // With useCache, a cached copy for the same URL is copied into place instead of
        // downloading; if the copy throws, the task falls through to a network download.
        if (useCache)
        {
            String downloadUrl = musicItem.getFileDownloadUrl();
            String cachePath = StoragePaths.getInstance().getAudioFilePath(downloadUrl);

            if ((cachePath != null) && (new File(cachePath).exists()))
            {
                try
                {
                    FileUtil.copyFile(cachePath, saveDir + fileName);
                    closeStreams();
                    musicItem.setFileName(fileName);
                    finishDownload();
                    return;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }

        notifyStart();
        tempFile = new File(saveDir + musicItem.getFileName());

        connect();

        // Free space below the file length only raises a warning here; the download continues, and
        // writeToFile repeats the check for each chunk.
        if (getAvailableSpace() < musicItem.getFileLength())
        {
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity)context;
            }

            if (activity != null) {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (listenerRef != null)
                        {
                            DownloadListener listener = listenerRef.get();
                            if (listener != null)
                            {
                                listener.onSdcardSpaceError();
                            }
                        }
                    }
                });
            }
            else if (listenerRef != null) {
                DownloadListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onSdcardSpaceError();
                }
            }
        }

        if ((running) && (listenerRef != null))
        {
            DownloadListener listener = listenerRef.get();
            if (listener != null)
            {
                listener.onProgressMax();
            }
        }

        // Each pass opens a fresh range request starting at the current temp file length and
        // writes its data, until the temp file reaches totalLength or running is cleared.
        while ((running) && (tempFile != null) && (tempFile.length() < totalLength))
        {
            connect();
            writeToFile();
        }

        tempFile = null;
    }

    /**
     * Sets the RANGE header to "bytes= start-end" on the connection, but only when a network type
     * is reported for the context.
     */
    @Override
    public void setRangeHeader(long startPosition, long endPosition)
    {
        String network = NetworkTypeUtils.getNetworkType(context);
        if (network != null)
        {
            connection.setRequestProperty("RANGE", "bytes= " + startPosition + "-" + endPosition);
        }
    }

    /**
     * Free bytes on external storage, computed as available blocks times block size in long
     * arithmetic so values above the int range survive, e.g. 1,000,000 blocks of 4096 bytes give
     * 4,096,000,000.
     */
    public long getAvailableSpace()
    {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long availableSpace = availableBlocks * blockSize;

        return availableSpace;
    }

    /**
     * Returns false when the network type name contains "wap" in any letter case, and true
     * otherwise, including when there is no context or no type.
     */
    @Override
    public boolean isDirectConnection()
    {
        boolean isDirect = true;
        if (context != null)
        {
            String net = NetworkTypeUtils.getNetworkType(context);
            if ((net != null) && (net.toLowerCase().indexOf("wap") != -1))
            {
                isDirect = false;
            }
        }
        return isDirect;
    }

    /**
     * Asks the media scanner to index the final file, then calls onDownloadCompleted.
     */
    private void finishDownload()
    {
        File dstFile = new File(saveDir + fileName);
        MediaScanHelper.scanFile(dstFile.getAbsolutePath());

        if (listenerRef != null)
        {
            DownloadListener listener = listenerRef.get();
            if (listener != null)
            {
                listener.onDownloadCompleted();
            }
        }
    }

    private void notifyStart()
    {
        if (listenerRef != null)
        {
            DownloadListener listener = listenerRef.get();
            if (listener != null)
            {
                listener.onDownloadStarted(musicItem);
            }
        }
    }

    public int comparePriority(HttpDownload another)
    {
        return 0;
    }

    /**
     * Callbacks a task sends to its listener; run() may deliver onSdcardInvalid and
     * onSdcardSpaceError on the UI thread through an Activity context, while the others come from
     * the worker thread.
     */
    public static abstract interface DownloadListener
    {
        public abstract void onDownloadCompleted();

        public abstract void onDownloadStarted(WebMusicItem paramWebMusicItem);

        public abstract void onError(boolean paramBoolean);

        public abstract void onProgress(WebMusicItem paramWebMusicItem);

        public abstract void onProgressMax();

        public abstract void onSdcardInvalid();

        public abstract void onSdcardSpaceError();
    }
}
