package com.iflytek.control.audiocutview;

/**
 * Receives the drag of a movable cut line: start, each step's x and y delta in pixels, end and
 * cancel.
 */
public interface OnMoveViewListener
{
    void onMoveViewStartMove();

    void onMoveViewMoving(int diffOfX, int diffOfY);

    void onMoveViewEndMoving();

    void onMoveViewCancelMove();
}
