package com.iflytek.ui.viewentity;

import android.widget.BaseAdapter;

/**
 * Base of the ring lists that play and download rows: which row plays (mPlayIndex), which row
 * downloads (mDownLoadingIndex) and its state (mDownLoadingState: 0 idle, 1 downloading,
 * 2 stopped). -1 means no row. Each change redraws the list.
 */
public abstract class SupportPlayerViewAdapter extends BaseAdapter {

	protected int mPlayIndex = -1;

	protected int mDownLoadingIndex = -1;

	protected int mDownLoadingState = 0;

	public void setPlayIndex(int playIndex) {
		mPlayIndex = playIndex;
		notifyDataSetChanged();
	}

	public void setDownLoadingIndex(int downLoadingIndex) {
		mDownLoadingIndex = downLoadingIndex;
		notifyDataSetChanged();
	}

	public int getDownloadState() {
		return mDownLoadingState;
	}

	public void setDownloadState(int state) {
		mDownLoadingState = state;
		notifyDataSetChanged();
	}

	/** Shows the progress of the downloading row; lists that download nothing ignore it. */
	public void updateDownloadProgress(int progress, int max) {
	}
}
