/*
 * Draws its image clipped to a circle over a white disc, with anti-aliasing and bitmap filtering
 * turned on for the canvas. The clip path is built on the first draw from the measured size and
 * reused afterwards.
 */
package com.iflytek.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    public PaintFlagsDrawFilter mPaintFlagsDrawFilter;
    Paint                       paint;
    Path                        path;

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public void init() {
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Three pixels are kept back from each size; e.g. 100x100 gives a 97x97 area with centre
        // 48.5 and radius 48.5.
        float height = getMeasuredHeight() - 3;
        float width = getMeasuredWidth() - 3;

        canvas.setDrawFilter(mPaintFlagsDrawFilter);

        // Built once and cached in path for every later draw.
        if (path == null) {
            path = new Path();
            path.addCircle(width / 2, height / 2, (float) Math.min(width / 2, height / 2), Path.Direction.CW);
            path.close();
        }

        canvas.drawCircle(width / 2, height / 2, Math.min(width / 2.0f, height / 2.0f) + 1.5f, paint);
        // The count is taken before save so restoreToCount drops the clip and returns the canvas
        // to its prior state after the image is drawn.
        int count = canvas.getSaveCount();
        canvas.save();// 保存

        // REPLACE sets the clip to the circle alone, so the white fill and the image paint only
        // inside it.
        canvas.clipPath(path, Region.Op.REPLACE);
        // 背景加圆角，从代码里加
        canvas.drawColor(Color.WHITE);

        super.onDraw(canvas);

        canvas.restoreToCount(count);// 恢复
    }
}
