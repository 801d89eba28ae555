package com.iflytek.http.protocol.updateuserdownloadringstatus;

import com.iflytek.http.protocol.BaseResult;

/**
 * Answer of the download-status update: how often the user downloaded and cancelled rings, and
 * whether he set a DIY colour ring lately ("setdiyring" 1).
 */
public class UpdateUserDownloadRingStatusResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public int mDownloadTimes;

	public int mCancelTimes;

	public boolean mIsSetColorRingRecent;

	public void setColorRingStatuc(String status) {
		mIsSetColorRingRecent = "1".equals(status);
	}
}
