package com.iflytek.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Round avatar: the RoundedBitmapDrawable without border, drawn as the oval (a circle for square
 * bounds) that fills its bounds.
 */
public class BitmapRoundDrawable extends RoundedBitmapDrawable {

	public BitmapRoundDrawable(Bitmap bitmap) {
		super(bitmap, 0, 0);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawOval(dstRect, paint);
	}
}
