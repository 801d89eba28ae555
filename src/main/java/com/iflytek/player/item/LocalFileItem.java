package com.iflytek.player.item;

import android.text.TextUtils;

import com.iflytek.player.PlayableItem;

/**
 * An audio file on the device, played by the PlayerService through MediaPlayer.
 */
public class LocalFileItem extends PlayableItem {

	private final String mPath;

	public LocalFileItem(String path) {
		mPath = path;
	}

	public String getPath() {
		return mPath;
	}

	@Override
	public boolean isSameAs(PlayableItem item) {
		return item instanceof LocalFileItem && TextUtils.equals(mPath, ((LocalFileItem) item).mPath);
	}
}
