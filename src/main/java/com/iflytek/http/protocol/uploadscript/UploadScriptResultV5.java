package com.iflytek.http.protocol.uploadscript;

import com.iflytek.http.protocol.BaseResult;

/**
 * Answer of v5/u_wk, the work audio upload: the audio's URL on the server.
 */
public class UploadScriptResultV5 extends BaseResult {
	private static final long serialVersionUID = 1L;

	public String mServerAudioUrl;
}
