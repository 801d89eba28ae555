/*
 * Base Runnable for audio file jobs: holds the paths, a Listener, a task type code set by
 * subclasses and a cancelled flag that another thread can set through cancel(). Subclasses do
 * their work in run and report through the protected report methods. Each report method does
 * nothing while the listener is null or the task is cancelled, so after cancel the listener hears
 * nothing more from them.
 */
package com.iflytek.ui.create.runnable;

import com.iflytek.player.streamplayer.AudioParam;

import java.io.File;

/**
 * Base class requirement:
 *      报告任务进度</br>1.更新进度
 *                 2.任务完成
 *                 3.任务错误
 */
public class AudioTask implements Runnable {
    protected Listener listener;
    protected String inputPath;
    protected String outputPath;
    protected int taskType;
    /**
     * volatile so a cancel() from another thread is seen by the loops running in run.
     */
    protected volatile boolean cancelled = false;
    /**
     * Read and copy buffer size used by subclasses.
     */
    protected final int bufferSize = 4096;

    /**
     * Stops the task; no further callbacks are reported.
     */
    public void cancel() {
        cancelled = true;
    }

    protected AudioTask(String inputPath, String outputPath, Listener listener) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.listener = listener;
    }

    @Override
    public void run() {
    }

    protected void reportProgress(int progress) {
        if (listener != null && !cancelled) {
            // Progress is always reported against a fixed upper bound of 100.
            listener.onRunProgress(progress, 100, taskType);
        }
    }

    protected void reportError(int i) {
        if (listener != null && !cancelled) {
            listener.onRunError(i, taskType);
        }
    }

    protected void reportComplete() {
        if (!cancelled && listener != null) {
            listener.onRunComplete(outputPath, taskType);
        }
    }

    protected void reportAudioParam(AudioParam audioParam) {
        if (listener != null && !cancelled) {
            listener.onUpdateAudioParam(audioParam);
        }
    }

    protected void reportDuration(String path, int sampleRate, int channels) {
        if (listener != null && !cancelled) {
            listener.onUpdateDuration(calcDuration(path, sampleRate, channels));
        }
    }

    /**
     * Duration in milliseconds assuming 16-bit PCM with no header. For example, 320000 bytes at
     * 16000 Hz mono gives 320000 * 8000 / 256000 = 10000 ms, and a missing file has length 0 and
     * gives 0. A zero sample rate or channel count divides a positive float by zero, which casts
     * to Integer.MAX_VALUE.
     */
    protected int calcDuration(String path, int sampleRate, int channels) {
        File file = new File(path);
        long filesize = file.length();
        int bitsPerSample = 16;
        return (int) (filesize * 1000.0f * 8 / (sampleRate * bitsPerSample * channels));
    }

    /**
     * Callbacks get the reporting task's type code so one listener can serve several tasks.
     */
    public interface Listener {
        public void onRunProgress(int progress, int upper, int taskType);

        public void onRunComplete(String fpath, int taskType);

        public void onRunError(int errorCode, int taskType);

        public void onUpdateDuration(int duration);

        public void onUpdateAudioParam(AudioParam audioParam);
    }
}
