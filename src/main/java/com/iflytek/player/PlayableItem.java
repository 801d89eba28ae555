package com.iflytek.player;

/**
 * Something the PlayerService can play. A streamed item writes what it receives into its cache
 * file (setCacheFilePath, also named setTargetPath by some callers).
 */
public abstract class PlayableItem {

	private String mCacheFilePath;

	/**
	 * True when both items name the same audio source.
	 */
	public abstract boolean isSameAs(PlayableItem item);

	public boolean isSameItem(PlayableItem item) {
		return isSameAs(item);
	}

	/**
	 * True when the data comes over the network and has to be buffered before it plays.
	 */
	public boolean isStreaming() {
		return false;
	}

	public boolean needsBuffering() {
		return isStreaming();
	}

	public String getCacheFilePath() {
		return mCacheFilePath;
	}

	public void setCacheFilePath(String path) {
		mCacheFilePath = path;
	}

	public void setTargetPath(String path) {
		setCacheFilePath(path);
	}
}
