/*
 * Turns raw touch events into drag callbacks for an OnMoveViewListener. ACTION_DOWN reports the
 * start and records the touch point. Each ACTION_MOVE reports the step since the last event and
 * then moves the recorded point forward. UP and CANCEL end the drag through separate callbacks,
 * and a null listener just skips the callbacks.
 */
package com.iflytek.control.audiocutview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.utility.AppLog;

public class BaseMoveView extends View
{
    /**
     * Last raw screen position seen. It is set on ACTION_DOWN and refreshed on each ACTION_MOVE,
     * so it is the reference for the next delta.
     */
    protected int mStartTouchXPoint = 0;
    protected int mStartTouchYPoint = 0;
    protected OnMoveViewListener mListener;
    
    public BaseMoveView(Context context)
    {
        super(context);
    }
    
    public BaseMoveView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public BaseMoveView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void setListener(OnMoveViewListener listener)
    {
        mListener = listener;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Raw coordinates are screen-based, so the deltas stay consistent even if the listener
        // moves this view while it is dragged.
        int currentX = (int) event.getRawX();
        int currentY = (int) event.getRawY();
        AppLog.logInfo("wxj", "x:" + currentX + "y" + currentY);
        int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null)
                {
                    mListener.onMoveViewStartMove();
                }
                mStartTouchXPoint = currentX;
                mStartTouchYPoint = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is previous minus current. Dragging right from x=100 to x=105 gives
                // diffOfX = -5, and dragging left gives a positive value.
                int diffOfX = mStartTouchXPoint - currentX;
                int diffOfY = mStartTouchYPoint - currentY;
                if (diffOfX != 0 || diffOfY != 0)
                {
                    if (mListener != null)
                    {
                        mListener.onMoveViewMoving(diffOfX, diffOfY);
                    }
                }
                // Moving the reference to the current point makes every onMoveViewMoving call
                // incremental rather than cumulative from the touch-down point.
                mStartTouchXPoint = currentX;
                mStartTouchYPoint = currentY;
                break;
            case MotionEvent.ACTION_UP:
                if (mListener != null)
                {
                    mListener.onMoveViewEndMoving();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null)
                {
                    mListener.onMoveViewCancelMove();
                }
                break;
        }
        // Consuming every event, DOWN included, is what makes the framework deliver the later
        // MOVE, UP and CANCEL events to this view.
        return true;
    }
}
