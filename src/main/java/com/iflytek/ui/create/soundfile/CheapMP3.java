/*
 * Turns an MP3 into an editable source in two passes. First MP3DecoderEx writes the whole decoded
 * PCM to a file, then the PCM is read back in 20 ms frames to build one waveform gain per frame.
 * The duration comes from the PCM file's size, not from the MP3. The object owns the PCM file
 * until clear deletes it.
 */
package com.iflytek.ui.create.soundfile;

import com.iflytek.codec.MP3DecoderEx;
import com.iflytek.player.streamplayer.AudioParam;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An MP3 opened for editing: decoded once into a PCM file (MP3DecoderEx), with the peak of each
 * 20 ms frame for the waveform. clear() deletes the PCM.
 */
public class CheapMP3 extends CheapSoundFile {

    public static final int FRAME_MILLIS = 20;

    private String mPcmPath;
    private AudioParam mAudioParam;
    private int mDuration;

    private CheapMP3() {
    }

    /**
     * Decodes mp3Path into pcmPath and measures it. Returns null when the file can't be decoded
     * or the cancel flag (cancel[0]) is set meanwhile.
     */
    public static CheapMP3 create(String mp3Path, String pcmPath, boolean[] cancel) {
        AudioParam param = MP3DecoderEx.decodeToPcm(mp3Path, pcmPath, cancel);
        if (param == null) {
            return null;
        }
        CheapMP3 file = new CheapMP3();
        file.mFilePath = mp3Path;
        file.mPcmPath = pcmPath;
        file.mAudioParam = param;
        // Duration in milliseconds from the PCM size, at 2 bytes per sample. Example: 44100 Hz
        // stereo gives 176 bytes per ms after integer division, so 1,760,000 bytes make 10000 ms.
        // The max(1) avoids division by zero for mono below 500 Hz.
        int bytesPerMs = param.getSampleRate() * param.getChannels() * 2 / 1000;
        file.mDuration = (int) (new File(pcmPath).length() / Math.max(1, bytesPerMs));
        try {
            file.readGains(cancel);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed or cancelled gain pass also deletes the PCM, so a null result leaves no
            // file behind.
            file.clear();
            return null;
        }
        if (cancel != null && cancel[0]) {
            file.clear();
            return null;
        }
        return file;
    }

    private void readGains(boolean[] cancel) throws IOException {
        // Example: 44100 Hz stereo gives 882 samples per channel and 3528 bytes per frame.
        int frameBytes = mAudioParam.getSampleRate() * FRAME_MILLIS / 1000 * mAudioParam.getChannels() * 2;
        InputStream in = new BufferedInputStream(new FileInputStream(mPcmPath), 65536);
        try {
            byte[] frame = new byte[frameBytes];
            while (cancel == null || !cancel[0]) {
                int got = 0;
                int n;
                while (got < frameBytes && (n = in.read(frame, got, frameBytes - got)) > 0) {
                    got += n;
                }
                // A trailing partial frame of at least one sample still yields a gain, and the
                // short-read check below then ends the loop.
                if (got < 2) {
                    break;
                }
                int peak = 0;
                for (int i = 0; i + 1 < got; i += 2) {
                    // Samples are little-endian 16-bit, and channels are not told apart: the peak
                    // is taken over every sample in the frame.
                    int sample = Math.abs((short) ((frame[i + 1] << 8) | (frame[i] & 0xff)));
                    if (sample > peak) {
                        peak = sample;
                    }
                }
                // Shifting by 8 maps 0..32768 to 0..128, and the result is capped at 127 to stay
                // within the waveform's byte range.
                mFrameGains.add(Math.min(127, peak >> 8));
                if (got < frameBytes) {
                    break;
                }
            }
        } finally {
            in.close();
        }
    }

    public String getPcmPath() {
        return mPcmPath;
    }

    public AudioParam getAudioParam() {
        return mAudioParam;
    }

    @Override
    public int getSampleRate() {
        return mAudioParam.getSampleRate();
    }

    @Override
    public int getChannels() {
        return mAudioParam.getChannels();
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    @Override
    public int getFrameMillis() {
        return FRAME_MILLIS;
    }

    @Override
    public void clear() {
        if (mPcmPath != null) {
            new File(mPcmPath).delete();
        }
        mFrameGains.clear();
    }
}
