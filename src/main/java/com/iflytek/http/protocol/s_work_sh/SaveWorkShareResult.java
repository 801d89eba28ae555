package com.iflytek.http.protocol.s_work_sh;

import com.iflytek.http.protocol.BaseResult;

/**
 * Answer of s_voice_sh: the share number and share URL of a work.
 */
public class SaveWorkShareResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public String shrno;

	public String shrurl;
}
