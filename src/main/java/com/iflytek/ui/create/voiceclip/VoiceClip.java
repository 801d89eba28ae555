package com.iflytek.ui.create.voiceclip;

import com.iflytek.player.streamplayer.AudioParam;

/**
 * A decoded piece of music being edited: its PCM file, the format of that PCM, the names of the
 * per-channel files used when it is resampled, and its length in milliseconds.
 */
public class VoiceClip {

    /** Rate that cut works are resampled to when the music has another one. */
    public static final int TARGET_SAMPLE_RATE = 44100;

    private final String mPcmFilePath;
    private final AudioParam mAudioParam;
    private final int mDuration;

    public VoiceClip(String pcmFilePath, AudioParam audioParam, int duration) {
        mPcmFilePath = pcmFilePath;
        mAudioParam = audioParam;
        mDuration = duration;
    }

    public String getPCMFilePath() {
        return mPcmFilePath;
    }

    public String getLeftPath() {
        return mPcmFilePath + ".left";
    }

    public String getRightPath() {
        return mPcmFilePath + ".right";
    }

    public AudioParam getAudioParam() {
        return mAudioParam;
    }

    public int getChannel() {
        return mAudioParam.getChannels();
    }

    public boolean isStereo() {
        return getChannel() == 2;
    }

    /** True when the cut must be resampled to 44100 Hz stereo. */
    public boolean isNeedResmaple() {
        return mAudioParam.getSampleRate() != TARGET_SAMPLE_RATE;
    }

    /** Length in milliseconds. */
    public int getDuration() {
        return mDuration;
    }
}
