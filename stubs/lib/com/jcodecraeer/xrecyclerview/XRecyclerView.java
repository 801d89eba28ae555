/*
 * Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview), which no registry serves.
 * Written from the app's calls only: a RecyclerView that asks its LoadingListener for the next page
 * when the list is scrolled to its last item. The app calls the library's minified names
 * t() (a page arrived), u() (no further page) and f(int) (a load-more request ended).
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class XRecyclerView extends RecyclerView {

    /** Asked for the next page. */
    public interface LoadingListener {
        void onLoadMore();
    }

    private LoadingListener mLoadingListener;
    private boolean mLoadingMoreEnabled = true;
    private boolean mLoadingData;
    private boolean mNoMore;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
        if (!enabled) {
            mLoadingData = false;
        }
    }

    /** A page arrived: loading more is possible again. */
    public void t() {
        mLoadingData = false;
        mNoMore = false;
    }

    /** There is no further page: stop asking until the next t(). */
    public void u() {
        mLoadingData = false;
        mNoMore = true;
    }

    /**
     * A load-more request ended: 1 when a page was merged, 0 for a failure or an empty page, -1 for
     * a cancelled request. Only a merged page lets the list ask for the next one at once.
     */
    public void f(int flag) {
        mLoadingData = false;
        if (flag == 1) {
            mNoMore = false;
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || !mLoadingMoreEnabled || mLoadingData
                || mNoMore) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        Adapter adapter = getAdapter();
        if (!(layoutManager instanceof LinearLayoutManager) || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (last >= adapter.getItemCount() - 1) {
            mLoadingData = true;
            mLoadingListener.onLoadMore();
        }
    }
}
