/*
 * Shows the category list in a pull-to-refresh, load-more RecyclerView backed by one Volley queue.
 * The first page is requested as soon as the view is created, and again on every pull-down.
 * Scrolling to the bottom requests the next page under the negated request type id, so
 * onVolleyResponse sends 241 replies to the first-page handler and -241 replies to the load-more
 * handler. A successful first page replaces mResult, drops any pending load-more, rebuilds the
 * adapter and is saved to the cache. loadCacheData reads the cached result, possibly off the UI
 * thread, then posts MSG_LOADED_CACHE_COMPLETE so the adapter is built and an auto refresh starts.
 */
package com.iflytek.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.common.utils.DensityUtils;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.http.protocol.querycategorylist.Category;
import com.iflytek.http.protocol.querycategorylist.QueryCategoryListRequest;
import com.iflytek.http.protocol.querycategorylist.QueryCategoryListResult;
import com.iflytek.http.protocol.querycolumnlist.Column;
import com.iflytek.ui.CategoryDetailActivityNew;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.fragment.adapter.CategoryAdapter;
import com.iflytek.voiceshow.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class CategoryFragmentV6 extends BaseFragment implements CategoryAdapter.CategoryClickListener, RequestBridge.RequestCallback, View.OnClickListener {

    /**
     * Message posted by mLoadingDataTask once the cached result has been read; handleMessage
     * handles it on the fragment handler.
     */
    private static final int MSG_LOADED_CACHE_COMPLETE = 100001;

    private View mEmptyLayout;
    private ViewStub mEmptyStub;
    private TextView mEmptyTipTv;
    private XRecyclerView mXRecyclerView;
    private RecyclerView.LayoutManager mLayoutMgr;
    private CategoryAdapter mAdapter;
    /**
     * Holds every page received so far. The adapter is built over its cats list, so appending to
     * that list and refreshing the adapter shows new items without a new adapter.
     */
    private QueryCategoryListResult mResult;
    /**
     * Set while a load-more request is in flight so a second scroll to the bottom does not send a
     * duplicate page request; cleared when that page's reply arrives or a new first page replaces it.
     */
    private boolean mRequestingMore = false;
    /**
     * Built when the fragment is constructed, using the application instance; onDestroy stops it,
     * so this fragment must not send requests after destruction.
     */
    private RequestQueue mRequestQueue = Volley.newRequestQueue(MyApplication.getInstance());
    /**
     * Location path that onClickCategoryItem extends with "|" and the tapped category name.
     */
    private String mLoc;
    private String mLocName;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Guard so that overlapping loadCacheData calls read the cache only once; handleMessage clears
     * it.
     */
    private boolean mIsLoadingData = false;


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState) {
        // Inflated with no parent, so the container supplies the layout params when the view is
        // attached.
        View view = inflater.inflate(R.layout.category_layout_new, null, false);
        initView(view);
        mLoc = "\u9996\u9875|\u5206\u7c7b";
        mLocName = "\u5206\u7c7b";

        // Sent directly rather than through refreshData, so the pull header is not shown for this
        // first load.
        requestCategoryList();
        return view;
    }

    /**
     * Waits 100 ms, then calls autoRefresh. That shows the header and runs the handler's
     * onRefreshBegin, which calls requestCategoryList.
     */
    private void refreshData() {
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    /**
     * Closes the pull header after 100 ms. It runs for every first-page reply, success or failure,
     * so the header never stays open.
     */
    private void refreshDataComplete() {
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.refreshComplete();
            }
        }, 100);
    }

    public void initView(View view) {
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.category_view_frame);
        // Horizontal drags do not start a pull, so sideways swipes in a parent pager still reach
        // that pager.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                // A pull is allowed only when mXRecyclerView can no longer scroll up. The recycler
                // is passed in place of the content view the library supplies.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, mXRecyclerView, view1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                requestCategoryList();
            }
        });

        mEmptyStub = (ViewStub) view.findViewById(R.id.emptyview_stub);
        mXRecyclerView = (XRecyclerView) view.findViewById(R.id.category_gv);
        mLayoutMgr = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mXRecyclerView.setLayoutManager(mLayoutMgr);
        mXRecyclerView.setHasFixedSize(true);
        mXRecyclerView.setLoadingMoreEnabled(true);
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // requestCategoryListMore returns false only when there is no result yet or the
                // last result reports no more pages. A request already in flight counts as
                // handled.
                if (!requestCategoryListMore()) {
                    mXRecyclerView.u();
                }
            }
        });
    }

    @Override
    protected void handleMessage(Message message) {
        switch (message.what) {
            case MSG_LOADED_CACHE_COMPLETE:
                mIsLoadingData = false;
                if (mResult != null) {
                    setAdapter();
                }
                refreshData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private Runnable mLoadingDataTask = new Runnable() {
        @Override
        public void run() {
            // This may run on a background thread. mResult is written here and is only read on the
            // UI thread once the message arrives.
            mResult = CacheForEverHelper.loadCategoryResult();
            mHandler.obtainMessage(MSG_LOADED_CACHE_COMPLETE).sendToTarget();
        }
    };

    public void loadCacheData() {
        if (mIsLoadingData) {
            return;
        }
        mIsLoadingData = true;
        // When runAsync declines the task, it runs inline; the result still comes back through the
        // handler message.
        if (!CacheForEverHelper.runAsync(mLoadingDataTask)) {
            mLoadingDataTask.run();
        }
    }

    private void requestCategoryList() {
        // Page-one request. The empty view is hidden and the list shown at once, before any reply.
        QueryCategoryListRequest r = new QueryCategoryListRequest(100);
        mRequestQueue.add(RequestBridge.createRequest(r, this));

        setEmptyViewVisibility(false, false);
    }

    /**
     * Returns true when a next-page request was sent or one is already pending. Example: a result
     * at page index 2 that has more pages requests page 3 with the same page id.
     */
    private boolean requestCategoryListMore() {
        boolean requestedHandled = true;
        if (!mRequestingMore) {
            if (mResult != null && mResult.hasMore()) {
                mRequestingMore = true;
                QueryCategoryListRequest r = new QueryCategoryListRequest(100);
                r.setPageId(mResult.getPageId());
                r.setPage(mResult.getPageIndex() + 1);
                // The negated type id routes the reply to the -241 branch of onVolleyResponse
                // instead of the first-page branch.
                r.setRequestTypeId(-r.getRequestTypeId());
                mRequestQueue.add(RequestBridge.createRequest(r, this));
            } else {
                requestedHandled = false;
            }
        }
        return requestedHandled;
    }

    @Override
    public void onVolleyResponse(BaseResult result, int requestId, boolean canceled) {
        // A null result and a canceled first-page request are treated alike, as a failure.
        // Load-more replies pass the canceled flag through.
        stopTimer(requestId);
        switch (requestId) {
            case 241:
                if (result == null || canceled) {
                    onQueryCategoryListResult(null, false);
                } else {
                    onQueryCategoryListResult((QueryCategoryListResult) result, false);
                }
                break;
            case -241:
                onQueryCategoryListMoreResult((QueryCategoryListResult) result, canceled);
                break;
            default:
                break;
        }
    }

    /**
     * On success, the new result replaces the old one even when it is empty, and it is saved to
     * the cache. On failure, a non-empty list already on screen is kept; otherwise the empty view
     * shows the network-failure tip.
     */
    private void onQueryCategoryListResult(QueryCategoryListResult result, boolean canceled) {
        refreshDataComplete();
        if (result != null && result.requestSuccess()) {
            mResult = result;
            // Pending load-more requests are canceled, because their pages belong to the result
            // being replaced. The flag is reset so the next scroll can page again.
            mRequestQueue.cancelAll(-241);
            mRequestingMore = false;
            if (mResult.isEmpty()) {
                setEmptyViewVisibility(true, false);
            } else {
                mXRecyclerView.t();
                setAdapter();
                // A single-page result ends load-more right away.
                if (!mResult.hasMore()) {
                    mXRecyclerView.u();
                }
            }
            CacheForEverHelper.saveCategoryResultList(mResult);
        } else {
            if (mResult != null && !mResult.isEmpty()) {
                if (mAdapter != null) {
                    mAdapter.refresh();
                }
            } else {
                setEmptyViewVisibility(true, true);
            }
        }
    }

    /**
     * fflag is 1 when a page was added, 0 when the server reported a failure or the page was
     * empty, and -1 when the request was canceled or had no result; the value is passed to f.
     */
    private void onQueryCategoryListMoreResult(QueryCategoryListResult result, boolean canceled) {
        int fflag = 0;
        mRequestingMore = false;
        if (!canceled && result != null && !result.requestFailed() && !result.isEmpty()) {
            fflag = 1;
            // The reply is merged into mResult, and its cats are appended to the list the adapter
            // already holds before the adapter refreshes.
            mResult.merge(result);
            mResult.addList(result.cats);
            mAdapter.refresh();
        } else {
            if (result != null && result.requestFailed()) {
                toast(result.getReturnDesc());
            } else if (result != null && result.isEmpty()) {
                // An empty page marks the result as having no more pages, so later scrolls make
                // requestCategoryListMore return false.
                mResult.setHasMore("0");
                mXRecyclerView.u();
            } else {
                fflag = -1;
            }

        }
        mXRecyclerView.f(fflag);
    }

    /**
     * isVisible swaps the list for the empty view; isNetFailed picks between the network-failure
     * tip and the retry tip.
     */
    private void setEmptyViewVisibility(boolean isVisible, boolean isNetFailed) {
        if (isVisible) {
            if (mEmptyLayout == null) {
                // A ViewStub can inflate only once, so the stub is nulled and later calls reuse
                // mEmptyLayout. Tapping that layout retries through onClick.
                mEmptyLayout = mEmptyStub.inflate();
                mEmptyLayout.setPadding(0,
                        DensityUtils.dipToPixels(45, mActivity), 0, 0);
                mEmptyTipTv = (TextView) mEmptyLayout
                        .findViewById(R.id.empty_image);
                mEmptyStub = null;
                mEmptyLayout.setOnClickListener(this);
            }
            mEmptyLayout.setVisibility(View.VISIBLE);
            mXRecyclerView.setVisibility(View.GONE);
            if (isNetFailed) {
                mEmptyTipTv.setText(getString(R.string.net_fail_tip));
            } else {
                mEmptyTipTv.setText(getString(R.string.no_resource_try_click_again));
            }
        } else {
            if (mXRecyclerView != null) {
                mXRecyclerView.setVisibility(View.VISIBLE);
            }
            if (mEmptyLayout != null) {
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setAdapter() {
        // Skipped while the fragment has no activity. Otherwise a fresh adapter is built over
        // mResult.cats each time.
        if (mResult != null && mActivity != null) {
            mAdapter = new CategoryAdapter(mActivity, mResult.cats);
            mAdapter.setOnCategoryClickListener(this);
            mXRecyclerView.setAdapter(mAdapter);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending first-page requests and stops the queue, so no reply arrives after
        // destruction.
        mRequestQueue.cancelAll(241);
        mRequestQueue.stop();
    }

    @Override
    public void onClickCategoryItem(Category category, Column column) {
        // A tap without both a category and a column opens nothing.
        if (category == null || column == null) {
            return;
        }
        Bundle catBundle = new Bundle();
        catBundle.putSerializable("key_column", column);
        // Passes the location path extended by the category name to the detail screen.
        catBundle.putString("tag_loc", mLoc + "|" + category.name);
        Intent intent = new Intent(mActivity, CategoryDetailActivityNew.class);
        intent.putExtra("key_bundle", catBundle);
        startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the empty view retries by starting an auto refresh.
            case R.id.empty_layout:
                refreshData();
                break;
        }
    }
}
