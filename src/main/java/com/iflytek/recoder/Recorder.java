package com.iflytek.recoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Microphone recorder of the record screen: reads 16-bit PCM from AudioRecord on its own thread
 * and hands it to the listener in whole 20 ms frames (five per call).
 */
public class Recorder {

    public static final int ERROR_READ = -1;

    /**
     * Told about the recording, all on the recording thread except onRecordStart (called from
     * start).
     */
    public interface RecordListener {
        void onRecordStart(Recorder recorder);

        void onRecordData(Recorder recorder, byte[] data, int length);

        void onRecordEnd(Recorder recorder);

        void onRecordError(Recorder recorder, int err);
    }

    private int mChannels = 1;
    private int mSampleRate = 16000;
    private int mBits = 16;
    private RecordListener mListener;
    private AudioRecord mAudioRecord;
    private Thread mThread;
    private volatile boolean mRunning;

    /**
     * Sets the form of the PCM: 1 or 2 channels, the rate in Hz, 16 bits (8 is taken as 8-bit
     * PCM).
     */
    public void configure(int channels, int sampleRate, int bits) {
        mChannels = channels;
        mSampleRate = sampleRate;
        mBits = bits;
    }

    public void setRecordListener(RecordListener listener) {
        mListener = listener;
    }

    /**
     * Opens the microphone and starts reading. Returns false when the recorder can't be opened or
     * started (no permission, microphone busy, unsupported format).
     */
    public synchronized boolean start() {
        if (mRunning) {
            return true;
        }
        int channelConfig = mChannels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int encoding = mBits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        final int chunk = mSampleRate / 50 * mChannels * (mBits / 8) * 5;
        AudioRecord record;
        try {
            int minSize = AudioRecord.getMinBufferSize(mSampleRate, channelConfig, encoding);
            if (minSize <= 0) {
                return false;
            }
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, channelConfig, encoding,
                    Math.max(minSize, chunk * 2));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                return false;
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                record.release();
                return false;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        mAudioRecord = record;
        mRunning = true;
        if (mListener != null) {
            mListener.onRecordStart(this);
        }
        mThread = new Thread("Recorder") {
            @Override
            public void run() {
                readLoop(chunk);
            }
        };
        mThread.start();
        return true;
    }

    /**
     * Stops reading and closes the microphone; the listener gets onRecordEnd from the recording
     * thread. The data read so far has all been delivered.
     */
    public void stop() {
        Thread thread;
        synchronized (this) {
            mRunning = false;
            thread = mThread;
            mThread = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void readLoop(int chunk) {
        AudioRecord record = mAudioRecord;
        byte[] buffer = new byte[chunk];
        boolean failed = false;
        while (mRunning) {
            int filled = 0;
            // a chunk is passed on only when full, so every call holds whole frames
            while (filled < chunk && mRunning) {
                int n = record.read(buffer, filled, chunk - filled);
                if (n < 0) {
                    failed = true;
                    break;
                }
                filled += n;
            }
            if (failed) {
                break;
            }
            if (filled == chunk && mListener != null) {
                byte[] data = new byte[chunk];
                System.arraycopy(buffer, 0, data, 0, chunk);
                mListener.onRecordData(this, data, chunk);
            }
        }
        try {
            record.stop();
        } catch (IllegalStateException e) {
            // already stopped
        }
        record.release();
        mRunning = false;
        if (mListener != null) {
            if (failed) {
                mListener.onRecordError(this, ERROR_READ);
            } else {
                mListener.onRecordEnd(this);
            }
        }
    }
}
