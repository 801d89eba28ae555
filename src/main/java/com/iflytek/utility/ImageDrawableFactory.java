/*
 * Turns a loaded bitmap into a Drawable styled by the IdGenerator band of headId. Band one gives a
 * BitmapRoundDrawable, band two a vertically centred crop, band three a RoundedBitmapDrawable with
 * a one-dip argument, and band four a plain BitmapDrawable.
 */
package com.iflytek.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.ScreenInfoHolder;
import com.iflytek.drawable.BitmapRoundDrawable;
import com.iflytek.drawable.RoundedBitmapDrawable;
import com.iflytek.ui.MyApplication;

/**
 * 图片缓存管理器图片转换工厂类
 *
 */
public class ImageDrawableFactory implements edu.mit.mobile.android.imagecache.c.a {
	@Override
	public Drawable a(Bitmap bitmap, int headId, int defaultId,
			int width, Resources res) {
		Drawable result = null;

		// A null bitmap, a band-zero id or a negative id skips every branch, so null is returned.
		if (bitmap != null && !IdGenerator.isRangeZero(headId)) {	
			
			// 范围一:圆角头像
			if (IdGenerator.isRangeOne(headId)) {
				result = new BitmapRoundDrawable(bitmap);
			}
			// 范围二:裁剪头像
			else if (IdGenerator.isRangeTwo(headId)) {
				int bitmap_width = bitmap.getWidth();
				int bitmap_height = bitmap.getHeight();
				ScreenInfoHolder.Size screenSize = MyApplication.getInstance().getLocationInfo();
				// The crop height is 110 dip scaled from screen width to bitmap width. If
				// dipToPixels gives 330 px on a 1080 px wide screen, a 720 px wide bitmap gets
				// 330*720/1080 = 220 px. That height is capped at the bitmap height and centred by
				// y_offset.
				int drawable_height = DensityUtils.dipToPixels(110.0F, MyApplication.getInstance())
						* bitmap_width / screenSize.width;
				drawable_height = Math.min(drawable_height, bitmap_height);
				int x_offset = 0;
				int y_offset = (bitmap_height - drawable_height) / 2;
				try {
					bitmap = Bitmap.createBitmap(bitmap, x_offset, y_offset,
							bitmap_width, drawable_height);
					if (bitmap != null) {
						result = new BitmapDrawable(res, bitmap);
					}
				} catch (OutOfMemoryError err) {
					err.printStackTrace();
				}
			}
			// 范围三:圆角头像
			else if (IdGenerator.isRangeThree(headId)) {
				result = new RoundedBitmapDrawable(bitmap, DensityUtils.dipToPixels(1.0F, MyApplication.getInstance()), 0);
			}
			// 范围四:默认样式
			else if (IdGenerator.isRangeFour(headId)) {
				result = new BitmapDrawable(res, bitmap);
			}
		}
		return result;
	}
}
