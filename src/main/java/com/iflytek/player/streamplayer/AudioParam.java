package com.iflytek.player.streamplayer;

/**
 * Format of raw PCM audio: sample rate in Hz, channel count and bits per sample.
 */
public class AudioParam {

	private final int mSampleRate;
	private final int mChannels;
	private final int mSampleBit;

	public AudioParam(int sampleRate, int channels, int sampleBit) {
		mSampleRate = sampleRate;
		mChannels = channels;
		mSampleBit = sampleBit;
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public int getChannels() {
		return mChannels;
	}

	public int getSampleBit() {
		return mSampleBit;
	}
}
