package com.iflytek.http.protocol.querydymlist;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One piece of a work's script: type 1 is text, 2 and 3 are pictures (id plus picture URL, and
 * the loaded bitmap). ScriptContentView lays them out in order.
 */
public class ScriptItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int mType;
	public String mText;
	public String mId;
	public String mPicUrl;
	public transient Bitmap mBitmap;

	public int getItemType() {
		return mType;
	}

	public String getItemText() {
		return mText;
	}

	public String getItemId() {
		return mId;
	}

	public String getItemPicUrl() {
		return mPicUrl;
	}

	public Bitmap getItemBitmap() {
		return mBitmap;
	}
}
