/*
 * Draws a row of indicator dots from two bitmaps, index 0 for unselected dots and index 1 for the
 * selected one. onDraw recomputes the spacing from the current width on each draw, spreading the
 * dots evenly about the centre, and draws nothing until setPointBigmap supplies at least two
 * bitmaps. setPointNum also resizes the view through LinearLayout parameters, so it expects a
 * LinearLayout parent. setPointSelect repaints with the new selection.
 */
package com.iflytek.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.ScreenUtils;

public class PointView extends View{
	
	private Paint mPaint;
	private Bitmap[] mPointBigmap;
	private int mPointSelect = 0;
	private int mPointNum = 5;
	
	private int mHorCenterCoordinates;//绘制圆点的中心横坐标
	private int mPointHorSpacing;//圆点间隔距离
	private int mPointVerCoordinates = 0;//距离窗口高的1/4处绘制圆点
	private int mWindowWidth;
	
	
	public PointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mPaint = new Paint();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The window width is read once here and later caps the width chosen in setViewScale.
		mWindowWidth = wm.getDefaultDisplay().getWidth();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mHorCenterCoordinates = getWidth()/2;
		// With width 300 and 5 dots: spacing 50, centre 150, first dot at 150-50*4/2 = 50, so the
		// dots sit at 50, 100, 150, 200 and 250.
		mPointHorSpacing = getWidth()/(mPointNum+1);
		if (mPointBigmap == null || mPointBigmap.length<2) {
			return;
		}
		
		int firstPoint;
		if (mPointNum%2 == 0) {
			firstPoint = mHorCenterCoordinates-mPointHorSpacing*(mPointNum-1)/2;
		}else {
			firstPoint = mHorCenterCoordinates-mPointHorSpacing*(mPointNum-1)/2;
		}
		// The y passed on is the top edge of the bitmap, so dots start a quarter of the way down.
		mPointVerCoordinates = getHeight()/4;
		
		for (int i = 0; i < mPointNum; i++) {
			drawPoint(canvas,firstPoint+mPointHorSpacing*i,mPointVerCoordinates,mPaint,i);
		}
	}

	/**
	 * 绘制圆点 
	 */
	private void drawPoint(Canvas canvas,float x,float y,Paint paint,int po){
		// x arrives as the dot's centre; half the bitmap width is subtracted so the bitmap is
		// centred on it.
		if (po == mPointSelect) {
			x = x - mPointBigmap[1].getWidth()/2;
			canvas.drawBitmap(mPointBigmap[1], x, y, paint);
		}else{
			x = x - mPointBigmap[0].getWidth()/2;
			canvas.drawBitmap(mPointBigmap[0], x, y, paint);
		}
	}

	public void setPointBigmap(Bitmap[] mPointBigmap) {
		this.mPointBigmap = mPointBigmap;
	}

	public void setPointNum(int mPointNum) {
		this.mPointNum = mPointNum;
		//200,20基准 
		setViewScale();
	}
	
	/**
	 * 根据圆点个数来设定小圆点对象大小
	 */
	private void setViewScale() {
		
		// The 200 by 20 given to the constructor is overwritten: the height becomes 20 and the
		// width (count+2)*20, both scaled by the screen density, e.g. 5 dots give a base width of
		// 140. A result within 20 of the window width is cut to window width minus 20.
		float density  = ScreenUtils.getScreenDensity(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, 20);
		params.height = DensityUtils.multiplyRounded(20, density);
		params.width = DensityUtils.multiplyRounded(((mPointNum+2)*20), density);
		if (params.width + 20 > mWindowWidth) {
			params.width = mWindowWidth-20;
		}
		setLayoutParams(params);
	}

	public int getPointSelect() {
		return mPointSelect;
	}

	public void setPointSelect(int mPointSelect) {
		// Invalidating makes onDraw repaint with the new selected index.
		this.mPointSelect = mPointSelect;
		invalidate();
	}

}
