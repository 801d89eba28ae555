package com.iflytek.ui.create.soundfile;

import java.util.ArrayList;

/**
 * A sound file opened for editing: its PCM form, length and the gain of each frame, as the
 * waveform shows it.
 */
public abstract class CheapSoundFile {

    protected String mFilePath;
    protected ArrayList<Integer> mFrameGains = new ArrayList<Integer>();

    public String getFilePath() {
        return mFilePath;
    }

    public abstract int getSampleRate();

    public abstract int getChannels();

    /** Length in milliseconds. */
    public abstract int getDuration();

    /** One gain (0..127) per frame of getFrameMillis() milliseconds. */
    public ArrayList<Integer> getFrameGains() {
        return mFrameGains;
    }

    public abstract int getFrameMillis();

    /** Frees what the file holds (decoded data, temporary files). */
    public abstract void clear();
}
