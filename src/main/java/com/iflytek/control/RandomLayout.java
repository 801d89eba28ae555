/*
 * Scatters its children at random positions by setting each child's left and top margins while
 * drawing. layout() hides the children, packs them widest first into rows no wider than 80% of the
 * width, and asks the listener for more children or fewer when the rows fill too little or too
 * much of 65% of the height. It then splits and rebalances rows, shuffles views within and across
 * rows, and places each view at a random offset that tries to avoid the rectangles of the rows
 * above. A handler message shows the children again. The pass runs once until setNeedLayout(true);
 * a false return leaves mNeedLayout set, so the next draw retries.
 */
package com.iflytek.control;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 *         自定义的layout，让里面的view乱序排列
 */
public class RandomLayout extends RelativeLayout {

    /**
     * Message code that makes every child visible again after a placement pass.
     */
    private static final int MESSAGE_SHOW = 1;

    /**
     * Placement spacings; layout() recomputes them from the current size on every pass, so these
     * start values are only defaults.
     */
    private int mIntervalX = 5;
    private int mIntervalY = 2;
    private int mIntervalParentTop = 5;
    private int mIntervalParentBottom = 5;
    private int mIntervalParentLeft = 5;
    private int mIntervalParentRight = 5;

    /**
     * Stays true until a pass succeeds; setNeedLayout sets it again.
     */
    private boolean mNeedLayout = true;

    private OnUnsuitableListener mListener;

    public RandomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // onDraw arranges the children, and a view group without a background skips it otherwise.
        setWillNotDraw(false);
    }

    public RandomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public RandomLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /**
     * Horizontal span and vertical extent of a placed child including its right and bottom
     * spacing, kept per row for the overlap checks in calcBlankRegion.
     */
    private class Rectangle {
        public int left;
        public int right;
        public int top;
        public int bottom;

        public Rectangle(int left, int right, int top, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }

    /**
     * lines counts the most recent rows that leave a span clear; pixel is how far the current
     * row's top lies below the lowest overlapping rectangle in the nearest row that blocks the
     * span.
     */
    private class BlankRegion {
        public int lines;
        public int pixel;

        public BlankRegion() {
            this.lines = 0;
            this.pixel = 0;
        }

        public BlankRegion(int lines, int pixel) {
            this.lines = lines;
            this.pixel = pixel;
        }
    }

    private BlankRegion calcBlankRegion(ArrayList<ArrayList<Rectangle>> allRetangles, int rectangleLeft, int rectangleRight, int parentTop) {
        if (allRetangles.isEmpty()) {
            return new BlankRegion();
        }

        BlankRegion ret = null;
        int lines = 0;
        int pixel = parentTop;
        int rowIndex = allRetangles.size() - 1;
        while (rowIndex >= 0) {
            boolean notIntersect = true;
            for (int j = 0; j < allRetangles.get(rowIndex).size(); ++j) {
                boolean isRectangleIntersect = !this.notIntersect(allRetangles.get(rowIndex).get(j).left, allRetangles.get(rowIndex).get(j).right, rectangleLeft, rectangleRight);
                if (isRectangleIntersect) {
                    if (pixel > parentTop - allRetangles.get(rowIndex).get(j).bottom) {
                        pixel = parentTop - allRetangles.get(rowIndex).get(j).bottom;
                    }
                    notIntersect = false;
                }
            }
            if (notIntersect == false) {
                break;
            }
            rowIndex--;
            lines++;
        }
        ret = new BlankRegion(lines, pixel);
        return ret;
    }

    /**
     * Sums only the child widths of each row, in row order, with no spacing.
     */
    private List<Integer> getLineWidthList(List<? extends List<? extends View>> allViews) {
        List<Integer> lineWidthList = new ArrayList<Integer>();
        for (List<? extends View> viewList : allViews) {
            int lineWidth = 0;
            for (View view : viewList) {
                lineWidth += view.getWidth();
            }
            lineWidthList.add(lineWidth);
        }
        return lineWidthList;
    }

    /**
     * Ends are inclusive, so spans that merely touch (right equal to the other's left) count as
     * intersecting.
     */
    private boolean notIntersect(int rangelineInnerLeft, int rangelineInnerRight, int rangelineLeft, int rangelineRight) {
        return rangelineRight < rangelineInnerLeft || rangelineLeft > rangelineInnerRight;
    }

    /**
     * The show happens in a later message rather than inside onDraw, after all margins have been
     * assigned.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_SHOW:
                for (int i = 0; i < getChildCount(); ++i) {
                    View child = getChildAt(i);
                    child.setVisibility(View.VISIBLE);
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * When layout() fails, super.onDraw is skipped and mNeedLayout stays true, so the next draw
     * retries.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mNeedLayout && getChildCount() > 0) {
            if (layout() == false)
                return;
            mNeedLayout = false;
        }
        super.onDraw(canvas);
    }

    private boolean layout() {
        // 预先隐藏
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(View.INVISIBLE);
        }

        // 计算最大总宽度
        int maxWidth = this.getWidth() * 80 / 100;
        int maxHeight = this.getHeight() * 65 / 100;

        // 布局的长宽属性
        mIntervalParentTop = 0;
        mIntervalParentBottom = getHeight() * 12 / 100;
        mIntervalParentLeft = 0;
        mIntervalParentRight = 0;

        // 内部距离比例
        mIntervalX = this.getWidth() * 5 / 100;
        mIntervalY = this.getHeight() * 2 / 100;

        Random rand = new Random();

        // 计算每一行多少个, multi-dimension array.
        ArrayList<ArrayList<View>> data = new ArrayList<ArrayList<View>>();

        View[] sortedViewList = new View[getChildCount()];
        for (int i = 0; i < getChildCount(); i++) {
            sortedViewList[i] = getChildAt(i);
        }
        // Descending width order, so the widest views start rows and narrower ones fill the gaps.
        Arrays.sort(sortedViewList, new Comparator<View>() {
            public int compare(View v1, View v2) {
                return v1.getWidth() < v2.getWidth() ? 1 : v1.getWidth() > v2.getWidth() ? -1 : 0;
            }
        });
        List<? extends View> allViewList = Arrays.asList(sortedViewList);
        List<View> viewList = new LinkedList<View>(allViewList);

        int lineHeight = 0;

        // Each pass of the outer loop builds one row, taking every remaining view that still fits.
        // The first view is always taken, even when wider than maxWidth, so the loop ends. With
        // maxWidth 400 and widths 300, 200, 150, 90, the rows are 300+90 and 200+150. lineHeight
        // ends as the tallest child of all.
        while (viewList.size() != 0) {
            ArrayList<View> tmp = new ArrayList<View>();
            int tmpWidth = 0;
            int i = 0;
            while (i < viewList.size()) {
                // 计算最大的高度
                if (lineHeight < viewList.get(i).getHeight()) {
                    lineHeight = viewList.get(i).getHeight();
                }
                if (tmpWidth + viewList.get(i).getWidth() <= maxWidth || tmp.isEmpty()) {
                    tmpWidth += viewList.get(i).getWidth();
                    tmp.add(viewList.get(i));
                    viewList.remove(i);
                } else {
                    i++;
                }
            }
            data.add(tmp);
        }

        // 计算容纳度, 只算实际高度, 不算padding, 不算divider
        if (data.size() * lineHeight < maxHeight * 1 / 2) {

            // Spare rows = deltaHeight / lineHeight, and the request is children * spareRows /
            // rows, else 2. Example: 6 children in 2 rows, lineHeight 40, half of maxHeight 200:
            // deltaHeight 120, 3 spare rows, request 6*3/2 = 9. A true reply abandons this pass.
            if (mListener != null) {
                int deltaCount = 2;
                int deltaHeight = maxHeight * 1 / 2 - data.size() * lineHeight;

                int needViewNum = deltaHeight / lineHeight;

                if (needViewNum >= 1) {
                    deltaCount = getChildCount() * needViewNum / data.size();
                }

                if (mListener.onNeedMore(this, deltaCount)) {
                    return false;
                }
            }
        }

        // 检测剩余空间
        if (data.size() <= maxHeight / lineHeight + 1) {
            // 行数不足时, 把最长的行拆出一部分作为新行
            while (data.size() * lineHeight < maxHeight) {

                // 寻找最长的行
                int maxRow = 0;
                // The <= makes ties go to the last row with the most views. 1 to maxCount/2 random
                // views move into a new row until the rows reach maxHeight or no row has two
                // views.
                int maxCount = 0;
                for (int i = 0; i < data.size(); i++) {
                    if (maxCount <= data.get(i).size()) {
                        maxRow = i;
                        maxCount = data.get(i).size();
                    }
                }

                if (maxCount < 2) {
                    break;
                }

                ArrayList<View> dupLine = new ArrayList<View>();
                int moveCount = rand.nextInt(maxCount / 2) + 1;
                for (int i = 0; i < moveCount; i++) {
                    int index = rand.nextInt(data.get(maxRow).size());
                    dupLine.add(data.get(maxRow).get(index));
                    data.get(maxRow).remove(index);
                }
                data.add(dupLine);
            }

            /* 计算行宽 */
            for (int k = 0; k < getChildCount(); k++) {
                List<Integer> lineWidth = getLineWidthList(data);

                // 最小的行
                int minWidth = Integer.MAX_VALUE;
                int minRow = 0;
                for (int i = 0; i < lineWidth.size(); i++) {
                    if (minWidth > lineWidth.get(i)) {
                        minWidth = lineWidth.get(i);
                        minRow = i;
                    }
                }

                for (int i = 0; i < 3; i++) {
                    int srcRow = rand.nextInt(lineWidth.size());
                    if (data.get(srcRow).size() < 2) {
                        continue;
                    }

                    int minRowWidth = lineWidth.get(minRow) + data.get(srcRow).get(data.get(srcRow).size() - 1).getWidth();
                    if (minRowWidth < maxWidth) {
                        data.get(minRow).add(data.get(srcRow).get(data.get(srcRow).size() - 1));
                        data.get(srcRow).remove(data.get(srcRow).size() - 1);
                        break;
                    }
                }
            }

            // 把每一行乱序
            for (int i = 0; i < data.size(); i++) {
                // Swaps random pairs within the row, as many swaps as the row has views.
                for (int k = 0; k < data.get(i).size(); k++) {
                    int index1 = rand.nextInt(data.get(i).size());
                    int index2 = rand.nextInt(data.get(i).size());
                    View view = data.get(i).get(index1);
                    data.get(i).set(index1, data.get(i).get(index2));
                    data.get(i).set(index2, view);
                }
            }

            // 把每一行乱序, swap row
            for (int i = 0; i < data.size(); i++) {
                // Random row swaps, one per row, so row order no longer follows packing order.
                int srcRow = rand.nextInt(data.size());
                int dstRow = rand.nextInt(data.size());
                ArrayList<View> tmpLine = data.get(srcRow);
                data.set(srcRow, data.get(dstRow));
                data.set(dstRow, tmpLine);
            }

            List<Integer> lineWidth = getLineWidthList(data);

            ArrayList<ArrayList<Rectangle>> allRetangles = new ArrayList<ArrayList<Rectangle>>();

            // 第一轮优化, 尽量拉长空间
            int lineSpace = (this.getHeight() - mIntervalParentTop - mIntervalParentBottom) / data.size();
            int lineInnerVerSpacing;

            do {
                lineInnerVerSpacing = lineSpace - mIntervalY * 2;

                if (lineInnerVerSpacing - lineHeight > 0) {
                    break;
                }

                // 此时修改mIntervalY
                mIntervalY--;

            } while (lineInnerVerSpacing - lineHeight <= 0);

            int lineTop = mIntervalParentTop;

            for (int i = 0; i < data.size(); i++) {
                ArrayList<View> viewArray = data.get(i);

                int rowLeft = mIntervalParentLeft;

                // 每一行使用自己的横向间距, 不影响其它行
                int intervalX = mIntervalX;

                int innerHorSpacing;

                do {
                    // Free width per view minus twice the spacing, e.g. width 500, row width 320,
                    // 3 views, intervalX 25: 180/3 - 50 = 10. It must be positive because it
                    // becomes the bound of rand.nextInt.
                    innerHorSpacing = (this.getWidth() - mIntervalParentLeft - mIntervalParentRight - lineWidth.get(i)) / viewArray.size() - intervalX * 2;
                    if (innerHorSpacing > 0) {
                        break;
                    }

                    intervalX--;

                } while (innerHorSpacing <= 0);

                // 所有的矩形区域
                ArrayList<Rectangle> rectangleGrid = new ArrayList<Rectangle>();

                for (View view : viewArray) {
                    int maxRetry = 0;

                    BlankRegion selectedRegion = new BlankRegion();

                    int selectLeft = 0;

                    // 随机选取横向位置, 尽量避开上一行的矩形, 最多重试10次
                    while (maxRetry < 10 && selectedRegion.lines == 0) {
                        int rectangleLeft = rand.nextInt(innerHorSpacing);

                        if (rectangleLeft < innerHorSpacing / 2 && rand.nextBoolean()) {
                            rectangleLeft += innerHorSpacing / 3;
                        }

                        // Offsets are relative to rowLeft, which advances past each placed view,
                        // so views in a row stay in left-to-right order.
                        selectLeft = rectangleLeft + rowLeft + intervalX;
                        int rectangleRight = view.getWidth() + selectLeft + intervalX;
                        selectedRegion = calcBlankRegion(allRetangles, selectLeft, rectangleRight, lineTop);
                        maxRetry++;
                    }

                    // With pixel 20, inner space 80, lineHeight 50 and lines 1: 50*4/5 = 40, so
                    // the jitter is 0..39. Five or more clear rows leave no jitter.
                    int realTop = rand.nextInt(Math.max(1, (selectedRegion.pixel + lineInnerVerSpacing - lineHeight) * (5 - selectedRegion.lines) / 5));

                    // Subtracting pixel lets a view rise into the gap above it: lineTop 200, pixel
                    // 20, jitter 10 and mIntervalY 4 give 194.
                    realTop += lineTop - selectedRegion.pixel;

                    realTop += mIntervalY;

                    int freeHeight = selectedRegion.pixel + lineInnerVerSpacing - lineHeight;
                    int selectTop = realTop + selectedRegion.lines * freeHeight / 10;

                    // The cast holds because children of this RelativeLayout carry RelativeLayout
                    // parameters; setting them requests a new layout with the chosen margins.
                    RelativeLayout.LayoutParams rLp = (android.widget.RelativeLayout.LayoutParams) view.getLayoutParams();
                    rLp.alignWithParent = true;
                    rLp.topMargin = selectTop;

                    rLp.leftMargin = selectLeft;

                    view.setLayoutParams(rLp);

                    int selectRight = selectLeft + view.getWidth() + intervalX;
                    int selectBottom = selectTop + view.getHeight() + mIntervalY;

                    // The stored rectangle includes the trailing spacing, so later rows keep that
                    // gap when checking overlap.
                    rectangleGrid.add(new Rectangle(selectLeft, selectRight, selectTop, selectBottom));

                    rowLeft = selectLeft + view.getWidth() + intervalX;
                }

                allRetangles.add(rectangleGrid);

                // The next row starts one full band lower, the band being the inner height plus
                // twice the spacing.
                lineTop += (lineInnerVerSpacing + mIntervalY * 2);
            }

            // Posted only after every child has its margins, so children reappear at their new
            // positions.
            mHandler.sendEmptyMessage(MESSAGE_SHOW);

            return true;

        } else {
            // 行数太多, 放不下
            if (mListener != null) {
                mListener.onNeedCutDown(this);
            }
            return false;
        }
    }

    public void setListener(OnUnsuitableListener listener) {
        mListener = listener;
    }

    /**
     * Passing true with invalidate makes the next draw run a fresh random placement.
     */
    public void setNeedLayout(boolean needLayout) {
        mNeedLayout = needLayout;
        this.invalidate();
    }

    /**
     * onNeedCutDown is called when the rows cannot fit; onNeedMore is asked for deltaCount more
     * children, and returning true ends the current pass.
     */
    public interface OnUnsuitableListener {
        public void onNeedCutDown(RandomLayout layout);

        public boolean onNeedMore(RandomLayout layout, int deltaCount);
    }
}
