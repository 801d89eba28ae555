package com.iflytek.ui.create;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Computes the waveform gains of a PCM file on a background thread, one gain per frame, the same
 * way the record screen does while recording: the largest high byte of the frame's samples.
 */
public class ComputeWaveHelper {

    public interface OnComputeWaveListener {
        void onComputeWaveSuccess(ArrayList<Integer> frameGains);

        void onComputeWaveError();
    }

    private final int mFrameBytes;
    private final int mChannels;
    private final OnComputeWaveListener mListener;
    private volatile boolean mCancelled;

    /**
     * frameBytes is the size of one frame of the PCM (640 for 20 ms of 16 kHz mono), channels its
     * channel count.
     */
    public ComputeWaveHelper(int frameBytes, int channels, OnComputeWaveListener listener) {
        mFrameBytes = frameBytes;
        mChannels = channels;
        mListener = listener;
    }

    /**
     * Starts the computation; the listener is called on the worker thread unless cancelled.
     */
    public void computePcmWave(final String path) {
        new Thread("ComputeWave") {
            @Override
            public void run() {
                ArrayList<Integer> gains = null;
                try {
                    gains = compute(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (mCancelled || mListener == null) {
                    return;
                }
                if (gains == null || gains.isEmpty()) {
                    mListener.onComputeWaveError();
                } else {
                    mListener.onComputeWaveSuccess(gains);
                }
            }
        }.start();
    }

    public void cancel() {
        mCancelled = true;
    }

    /**
     * One gain per whole or final partial frame; null when cancelled.
     */
    ArrayList<Integer> compute(String path) throws IOException {
        ArrayList<Integer> gains = new ArrayList<Integer>();
        if (path == null || mFrameBytes <= 0) {
            return gains;
        }
        InputStream in = new BufferedInputStream(new FileInputStream(path), 16384);
        try {
            byte[] frame = new byte[mFrameBytes];
            int step = Math.max(1, mChannels) * 4;
            while (!mCancelled) {
                int got = 0;
                int n;
                while (got < frame.length && (n = in.read(frame, got, frame.length - got)) > 0) {
                    got += n;
                }
                if (got == 0) {
                    break;
                }
                int gain = 0;
                for (int i = 1; i < got; i += step) {
                    int value = Math.abs(frame[i]);
                    if (value > gain) {
                        gain = value;
                    }
                }
                gains.add(gain);
                if (got < frame.length) {
                    break;
                }
            }
        } finally {
            in.close();
        }
        return mCancelled ? null : gains;
    }
}
