package com.iflytek.http.protocol.update;

import com.iflytek.http.protocol.BaseResult;

/**
 * Answer of the version check: needupdate 0 none, 1 suggested, 2 forced; the new version, its
 * description and download URL. hasShow marks a result already offered to the user.
 */
public class CheckVersionResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	private String mNeedUpdate;
	private String mUpdateVersion;
	private String mUpdateInfo;
	private String mDescInfo;
	private String mDownloadUrl;
	private boolean mHasShow;

	public String getNeedUpdate() {
		return mNeedUpdate;
	}

	public void setNeedUpdate(String needUpdate) {
		mNeedUpdate = needUpdate;
	}

	public String getUpdateVersion() {
		return mUpdateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		mUpdateVersion = updateVersion;
	}

	public String getUpdateInfo() {
		return mUpdateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		mUpdateInfo = updateInfo;
	}

	public void setDescInfo(String descInfo) {
		mDescInfo = descInfo;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		mDownloadUrl = downloadUrl;
	}

	public boolean hasShow() {
		return mHasShow;
	}

	public void setHasShow(boolean hasShow) {
		mHasShow = hasShow;
	}
}
