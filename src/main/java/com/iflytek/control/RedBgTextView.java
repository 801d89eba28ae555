/*
 * Text view whose background is a filled, anti-aliased circle in mColor, drawn by an inner Shape.
 * The shape reads mRadius, which both onSizeChanged and onDraw set to half the view width. It
 * draws the circle centred at (mRadius, mRadius), so it spans the width and touches the left and
 * top edges.
 */
package com.iflytek.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.TextView;

public class RedBgTextView extends TextView {

	private ShapeDrawable mShapeDrawable;
	private float mRadius;
	private int mColor = Color.RED;

	public RedBgTextView(Context context) {
		super(context);
		drawDefaultBGColor();
	}

	public RedBgTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawDefaultBGColor();
	}

	public RedBgTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		drawDefaultBGColor();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Integer division: a width of 45 gives a radius of 22.
		mRadius = w / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mRadius = (getRight() - getLeft()) / 2;
	}

	public void drawDefaultBGColor() {
		if (mShapeDrawable == null) {
			mShapeDrawable = new ShapeDrawable();
		}
		mShapeDrawable.setShape(new MyShape());
		// The drawable is created once and reused on later calls; each call installs a fresh
		// shape.
		setBackgroundDrawable(mShapeDrawable);
	}

	private class MyShape extends Shape {

		@Override
		public void draw(Canvas canvas, Paint paint) {
			paint.setColor(mColor);
			paint.setAntiAlias(true);

			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawCircle(mRadius, mRadius, mRadius, paint);
		}
	}
}
