package com.iflytek.http.protocol.uploadscript;

import com.iflytek.http.protocol.BaseResult;

/**
 * Answer of the XML work upload: the stored path and the audio and image URLs.
 */
public class UploadScriptResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public String mPath;

	public String mAudioUrl;

	public String mOriImgUrl;

	public String mThumbImgUrl;

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		mPath = path;
	}
}
