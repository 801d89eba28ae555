package com.iflytek.player.item;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.player.PlayableItem;

/**
 * An audio URL. The PlayerService streams it into the item's cache file and plays that file; a
 * complete cache file is kept (streamdata_end tells the pages) and played again without the
 * network.
 */
public class NetUrlItem extends PlayableItem {

	private final String mUrl;
	private int mUrlType;

	/**
	 * The context is not needed: callers pass null or their activity.
	 */
	public NetUrlItem(String url, Context context) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * Kind of URL; 4 marks the AAC URL of a ring.
	 */
	public void setUrlType(int urlType) {
		mUrlType = urlType;
	}

	@Override
	public boolean isStreaming() {
		return true;
	}

	@Override
	public boolean isSameAs(PlayableItem item) {
		return item instanceof NetUrlItem && TextUtils.equals(mUrl, ((NetUrlItem) item).mUrl)
				&& mUrlType == ((NetUrlItem) item).mUrlType;
	}
}
