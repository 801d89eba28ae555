package com.iflytek.http.protocol.diyringbytts;

import com.iflytek.http.protocol.BaseResult;

/**
 * Answer of the text-to-speech ring request: the URL of the made audio.
 */
public class DiyRingTTSResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public String mAudioUrl;

	public void setAudioUrl(String audioUrl) {
		mAudioUrl = audioUrl;
	}
}
