/*
 * Sorts each touch gesture on this SurfaceView into seek, volume or brightness, and reports it.
 * onTouchEvent stores the down point as the gesture's origin. On the first move it picks a mode
 * and keeps that mode until the finger lifts or the gesture is cancelled. Every move passes its
 * offset from the down point, with the mode, to onChange, which only writes a log line.
 */
package com.iflytek.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.iflytek.utility.AppLog;

/**
 * 可触摸SurfaceView
 * 
 */
public class MovieSurfaceView extends SurfaceView
{
	/** 触摸 **/
	private float mDownX = 0; // 按下坐标X
	private float mDownY = 0; // 按下坐标Y
	/**
	 * This persists between touch events and carries the chosen mode across all moves of one
	 * gesture; DOWN, UP and CANCEL reset it to MM_CHANGE_NONE.
	 */
	private int mMoveMode = MM_CHANGE_NONE; // 移动的类型

	public static final int MM_CHANGE_NONE = 0; // 无效变化
	public static final int MM_CHANGE_VOLUMN = 1; // 表示 改变音量
	public static final int MM_CHANGE_BRIGHTNESS = 2; // 表示 改变亮度
	public static final int MM_CHANGE_PROGRESS = 3; // 表示 改变进度

	public MovieSurfaceView(Context contex, AttributeSet set)
	{
		super(contex, set);
	}

	public MovieSurfaceView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public MovieSurfaceView(Context context)
	{
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// 分屏坐标
		int w = this.getWidth() / 2;
		boolean bRet = true;

		float x = event.getX();
		float y = event.getY();

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// The down point is the fixed origin, so every later delta in this gesture is
				// cumulative from here rather than from the previous move.
				mDownX = x;
				mDownY = y;
				mMoveMode = MM_CHANGE_NONE;
				bRet = super.onTouchEvent(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// The mode is only chosen while it is still NONE. Later moves reuse it even if the
				// drag turns, for example from horizontal to vertical.
				float deltaX = x - mDownX;
				float deltaY = y - mDownY;
				// 处理起始点移动
				if (mMoveMode == MM_CHANGE_NONE)
				{
					// The absolute deltas are compared, so any move where x changes at least as much
					// as y selects progress, including equal zero deltas.
					if (Math.abs(deltaX) >= Math.abs(deltaY))
					{
						mMoveMode = MM_CHANGE_PROGRESS;
					}
					else
					{
						// w is half the view width. On a view 1080 px wide, w is 540, so a
						// vertical drag starting at x=600 (or exactly 540) picks volume, and one
						// starting at x=300 picks brightness.
						if (mDownX >= w)
						{
							mMoveMode = MM_CHANGE_VOLUMN;
						}
						else
						{
							mMoveMode = MM_CHANGE_BRIGHTNESS;
						}
					}
				}
				// 处理变化部分
				onChange(deltaX, deltaY, mMoveMode);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Clearing the mode here lets the next gesture choose afresh. MOVE, UP and CANCEL
				// all return true.
				mMoveMode = MM_CHANGE_NONE;
				break;
			default:
				bRet = super.onTouchEvent(event);
		}
		return bRet;
	}

	/**
	 * 改变
	 * 
	 * @param deltaX
	 * @param deltaY
	 * @param mode
	 */
	private void onChange(float deltaX, float deltaY, int mode)
	{
		// Each mode writes one log line at a different log level; other modes write nothing.
		switch (mode)
		{
			case MM_CHANGE_PROGRESS:
			{
				AppLog.logInfo("VVVXXX", "正在改变进度");
				break;
			}
			case MM_CHANGE_VOLUMN:
			{
				AppLog.logDebug("VVVXXX", "正在改变音量");
				break;
			}
			case MM_CHANGE_BRIGHTNESS:
			{
				AppLog.logError("VVVXXX", "正在改变亮度");
				break;
			}
		}
	}
}
