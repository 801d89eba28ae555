/*
 * Draws a bitmap filled into a rounded rectangle, inset by borderWidth on every side. The
 * constructor wraps the bitmap in a clamping shader and builds srcRect from the bitmap size minus
 * the border. onBoundsChange maps srcRect onto the inset bounds through the shader's local matrix,
 * and draw fills dstRect with that shader paint. draw depends on onBoundsChange having run first,
 * since dstRect starts empty.
 */
package com.iflytek.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable {

	protected final RectF dstRect = new RectF();
	protected final BitmapShader shader;
	protected final Paint paint;
	protected final RectF srcRect;
	protected final float cornerRadius;
	protected final int borderWidth;

	private Bitmap bitmap;

	public RoundedBitmapDrawable(Bitmap bitmap, int radius, int borderWidth) {

		this.cornerRadius = radius;
		this.borderWidth = borderWidth;
		this.bitmap = bitmap;

		// 用于填充位图数据
		this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		// 图片原始的尺寸
		this.srcRect = new RectF(borderWidth, borderWidth,
				bitmap.getWidth() - borderWidth, bitmap.getHeight()
						- borderWidth);

		// 用于显示的画笔
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setShader(shader);
	}

	public Bitmap getBitmap() {

		return bitmap;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {

		super.onBoundsChange(bounds);

		// 显示的区域
		dstRect.set(borderWidth, borderWidth, bounds.width() - borderWidth,
				bounds.height() - borderWidth);

		// 显示时做缩放
		Matrix matrix = new Matrix();
		// FILL scales x and y separately, so the aspect ratio is not kept. Example: a 100x50
		// bitmap with border 2 gives a 96x46 source; 200x100 bounds give a 196x96 target, scaled
		// about 2.04 by 2.09.
		matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);

		shader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		// 显示
		canvas.drawRoundRect(dstRect, cornerRadius, cornerRadius, paint);
	}

	@Override
	public int getOpacity() {

		// Rounded corners leave transparent pixels, so the drawable cannot report itself as
		// opaque.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {

		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {

		paint.setColorFilter(cf);
	}
}
