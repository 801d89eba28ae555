/*
 * A SeekBar that draws its progress as a number beside the thumb (shown as progress + 1) and
 * floats a popup label above the thumb while touched. The constructor inflates the popup layout
 * into a PopupWindow and prepares a white bold paint. A touch down shows the popup and up or
 * cancel dismisses it. Each onDraw recomputes the thumb position, draws the number, and moves and
 * resizes the popup to centre it over the thumb. createThumb separately renders a number onto a
 * copy of a bitmap.
 */
package com.iflytek.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.utility.AppLog;
import com.iflytek.voiceshow.R;

/**
 * 在滑块上显示进度数字，并在拖动时弹出进度提示的SeekBar
 */
public class MySeekBar extends SeekBar
{

	/**
	 * Only tested for emptiness in onDraw; an empty string skips both the number and the popup
	 * update.
	 */
	protected String overlayText = "00";
	protected Paint textPaint;

	private static final int maxFontSize = 18;
	private static final int minFontSize = 10;
	private static final int textMargin = 6;
	private static final int leftPlusRightTextMargins = textMargin * 2;

	private PopupWindow mPopupWindow; // 弹出的进度提示框

	private View mView;
	private LayoutInflater mInflater;

	private TextView mTvProgress; // 显示滚动条数字

	/**
	 * This two-element buffer is reused for getLocationOnScreen: index 0 holds the screen x and
	 * index 1 the screen y.
	 */
	private int[] mPosition; // 存放坐标位置

	/**
	 * Used as the thumb width when working out its centre in onDraw; setThumbWith changes it.
	 */
	private int mThumbWidth = 60; // 小圆点的宽度

	public void setSeekBarText(String seekBarText)
	{
		mTvProgress.setText(seekBarText);
	}

	public void setThumbWith(int with)
	{
		this.mThumbWidth = with;
	}

	public MySeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mInflater = LayoutInflater.from(context);

		mView = mInflater.inflate(R.layout.popup_layout, null);
		mTvProgress = (TextView) mView.findViewById(R.id.tvPop);

		// The freshly inflated view has not been laid out, so this initial size is zero. onDraw
		// later updates the popup using the measured size.
		mPopupWindow = new PopupWindow(mView, mView.getWidth(),
				mView.getHeight(), true);
		Resources resource = context.getResources();
		Drawable drawable = resource
				.getDrawable(R.drawable.transparent_background);

		// 设置背景
		mPopupWindow.setBackgroundDrawable(drawable);

		mPosition = new int[2];

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		setFontSmallEnoughToFit(w - leftPlusRightTextMargins);
	}

	/**
	 * Starts at 18 and shrinks one step at a time until the current progress string fits the width
	 * or the size reaches 10. It runs only on size changes, not when progress changes.
	 */
	protected void setFontSmallEnoughToFit(int width)
	{
		int size = maxFontSize;
		textPaint.setTextSize(size);

		while (textPaint.measureText(getProgress() + "") > width
				&& size > minFontSize)
		{
			textPaint.setTextSize(--size);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				getLocationOnScreen(mPosition);
				// The touch x and screen-y-minus-30 offsets only place the popup initially; the
				// next onDraw repositions it.
				mPopupWindow.showAsDropDown(this, (int) event.getX(),
						mPosition[1] - 30);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPopupWindow.dismiss();
				break;
		}
		return super.onTouchEvent(event);
	}

	private int getViewWidth(View v)
	{
		// Measuring with UNSPECIFIED lets the popup content report its natural size, whatever the
		// bar's size.
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return v.getMeasuredWidth();
	}

	private int getViewHeight(View v)
	{
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return v.getMeasuredHeight();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		int maxX = getMax();
		// A max of 0 or less is clamped to 1, so the division below never divides by zero.
		if (maxX <= 0)
		{
			maxX = 1;
		}

		// 获取组件宽度
		int width = getWidth();

		// 进度条当前值
		int process = getProgress();

		// Example: width 500, thumb 60, progress 50, max 100 give (440 × 50) / 100 = 220.
		int thumb_posx = (width - mThumbWidth) * process / maxX;
		int thumb_posy = getHeight() / 2;

		super.onDraw(canvas);

		if (overlayText.length() == 0)
			return;

		// 准备画数字
		canvas.save();

		getLocationOnScreen(mPosition);

		int num = String.valueOf(process).length();

		int offsetNum = 5 * num;
		int offsetY = 5;
		int draw = 25;

		String processString = process + 1 + "";

		// The text x is the thumb centre, shifted 5 px per digit and 25 px more. With thumb_posx
		// 220 and progress 50 this is 220 + 30 − 10 − 25 = 215; the baseline sits 5 px below the
		// vertical middle.
		canvas.drawText(processString,
				(float) thumb_posx + mThumbWidth / 2
						- offsetNum - draw, thumb_posy + offsetY, textPaint);

		canvas.restore();

		// 显示下拉框
		if (mPopupWindow != null)
		{
			try
			{
				int y = mPosition[1] - getViewHeight(mView);
				// The popup's centre is lined up with the thumb's centre, and its bottom with the
				// bar's top edge on screen.
				int x = mPosition[0] + thumb_posx - getViewWidth(mView) / 2
						+ mThumbWidth / 2;

				int width2 = getViewWidth(mView);
				int height2 = getViewHeight(mView);

				mPopupWindow.update(x, y, width2, height2);

				mTvProgress.setText(getProgress() + 1 + "");

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * 鉴于数字变化的时候，数字动画图片长宽不一致
	 * 
	 * 会导致动画左右偏移。
	 * 
	 * 校正差值 如果已经播放过，会越来越近
	 * 
	 * @param offer
	 * 
	 * @return
	 * 
	 */

	private int rectifyOffset(int offer)
	{

		int maxX = getMax();
		if (maxX <= 0)
		{
			maxX = 1;
		}
		// Example: offer 10, max 100. Progress 25 gives 10 × 50 / 100 = 5, progress 50 gives 0,
		// and progress 100 gives −10.
		int offset = offer * (maxX - getProgress() * 2) / maxX;
		AppLog.logInfo("yychai", "校正量" + offset);
		return offset;
	}

	public Drawable createThumb(Bitmap bmp, int val)
	{

		// The number is shifted left 5 px per digit so that it sits roughly centred on the bitmap.
		int offset = String.valueOf(
				val).length() * 5;
		// Paint 包含颜色、样式、字体、色彩等信息
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();

		// 创建图片
		Bitmap bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight,
				Bitmap.Config.ARGB_8888);

		Canvas g = new Canvas(bitmap);
		Paint paint = new Paint();

		paint.setDither(true);
		paint.setFilterBitmap(true);
		Rect src = new Rect(0, 0, bmpWidth, bmpHeight);
		Rect dst = new Rect(0, 0, bmpWidth, bmpHeight);
		g.drawBitmap(bmp, src, dst, paint);

		// 画数字
		Paint numPaint = new Paint(Paint.DEV_KERN_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		numPaint.setTextSize(20);
		numPaint.setTypeface(Typeface.DEFAULT_BOLD);
		numPaint.setColor(Color.RED);

		// 数字长度偏移
		g.drawText(val + "", bmpWidth / 2 - offset, bmpHeight / 2 + 5, numPaint);

		g.save(Canvas.ALL_SAVE_FLAG);
		g.restore();

		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

		// 创建播放动画图片
		return drawable;
	}
}
