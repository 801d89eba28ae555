package com.iflytek.player.item;

import com.iflytek.player.PlayableItem;
import com.iflytek.player.streamplayer.AudioParam;

import java.util.Arrays;

/**
 * Raw PCM files (a recording and its voice-changed versions) played one after the other through
 * AudioTrack, from a start time in milliseconds.
 */
public class PcmPlayableItem extends PlayableItem {

	/** Kind of PCM source; the recorder passes 1. */
	private final int mType;
	private final String[] mFiles;
	private final AudioParam mAudioParam;
	private int mStartTime;

	public PcmPlayableItem(int type, String[] files, int sampleRate, int channels, int sampleBit) {
		mType = type;
		mFiles = files;
		mAudioParam = new AudioParam(sampleRate, channels, sampleBit);
	}

	public String[] getFiles() {
		return mFiles;
	}

	public AudioParam getAudioParam() {
		return mAudioParam;
	}

	public int getStartTime() {
		return mStartTime;
	}

	public void setStartTime(int startTime) {
		mStartTime = startTime;
	}

	@Override
	public boolean isSameAs(PlayableItem item) {
		return item instanceof PcmPlayableItem && mType == ((PcmPlayableItem) item).mType
				&& Arrays.equals(mFiles, ((PcmPlayableItem) item).mFiles);
	}
}
