/*
 * A draggable view group made of a LineView stacked above a box view whose height follows the
 * group's width. Its touch handling matches BaseMoveView: it reports start, incremental moves, end
 * and cancel to an OnMoveViewListener. It also swaps the box background between a pressed image
 * and a normal image. The image ids are set through setters after construction, and the pressed id
 * is only read on touch-down.
 */
package com.iflytek.control.audiocutview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class CutLineView extends ViewGroup
{
    private LineView mLineView;
    private View mBoxView;
    
    private int mStartTouchXPoint = 0;
    private int mStartTouchYPoint = 0;

    /**
     * A value of -1 means no image has been set yet. Both ids start at -1.
     */
    int mNormalBoxImageResId = -1;
    int mOnBoxImageResId = -1;
    
    private OnMoveViewListener mListener;

    public CutLineView(Context context)
    {
        super(context);
        setUp(context);
    }

    public CutLineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setUp(context);
    }

    /**
     * Both constructors call this, so both children exist before any setter or layout runs. The
     * line is added first and the box second.
     */
    private void setUp(Context context)
    {
        mLineView = new LineView(context);
        addView(mLineView);

        mBoxView = new View(context);
        addView(mBoxView);
    }

    /**
     * Applies the image at once, and it is also restored on UP and CANCEL.
     */
    public void setNormalBoxImageResId(int imgResId)
    {
        this.mNormalBoxImageResId = imgResId; 
        mBoxView.setBackgroundResource(mNormalBoxImageResId);
    }

    /**
     * Only stores the id. The box shows it from the next ACTION_DOWN.
     */
    public void setOnBoxImageResId(int imgResId)
    {
        this.mOnBoxImageResId = imgResId; 
        
    }
    
    public void setListener(OnMoveViewListener listener)
    {
        this.mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Children are positioned only when the group's bounds change. Otherwise they keep their
        // earlier layout.
        if (changed)
        {
            int width = r - l;
            int height = b - t;
            // The box is given a 35:50 width-to-height ratio. For example, width 35 gives a box
            // height of 50, and width 70 gives 100.
            int boxLineHeight = (int) (width * 50 * 1.0 / 35.0);
            // The line gets whatever height is left above the box. For example, with height 300
            // and width 70 the line spans 0..200 and the box spans 200..300.
            mLineView.layout(0, 0, width, height - boxLineHeight);
            mBoxView.layout(0, height - boxLineHeight, width, height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Raw screen coordinates keep the deltas steady while the listener moves this group.
        int currentX = (int) event.getRawX();
        int currentY = (int) event.getRawY();
        int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // Shows the pressed image for the whole drag until UP or CANCEL puts the normal
                // one back.
                mBoxView.setBackgroundResource(mOnBoxImageResId);
                if (mListener != null)
                {
                    mListener.onMoveViewStartMove();
                }
                mStartTouchXPoint = currentX;
                mStartTouchYPoint = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is previous minus current, so a move from x=100 to x=105 reports -5.
                int diffOfX = mStartTouchXPoint - currentX;
                int diffOfY = mStartTouchYPoint - currentY;
                if (diffOfX != 0 || diffOfY != 0)
                {
                    if (mListener != null)
                    {
                        mListener.onMoveViewMoving(diffOfX, diffOfY);
                    }
                }
                // Resetting the reference makes each moving callback report only the step since
                // the last event.
                mStartTouchXPoint = currentX;
                mStartTouchYPoint = currentY;
                break;
            case MotionEvent.ACTION_UP:
                mBoxView.setBackgroundResource(mNormalBoxImageResId);
                if (mListener != null)
                {
                    mListener.onMoveViewEndMoving();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mBoxView.setBackgroundResource(mNormalBoxImageResId);
                if (mListener != null)
                {
                    mListener.onMoveViewCancelMove();
                }
                break;
        }
        // Returning true for DOWN is needed to keep receiving the rest of the gesture.
        return true;
    }
}
