/*
 * Shows a pull-to-refresh list of rank entries fetched over HTTP, with a load-more footer for
 * further pages. onResume and each pull-down call requestranktop. onVolleyResponse routes each
 * response by request type id: first-page results go to requestCompleted, which stores, caches and
 * displays them, and REQUEST_MORE pages are appended to the held result. Delayed UI work goes
 * through mHandler to handleMessage. The shared field mResult decides what a failure does: while
 * it is null the network error tip is shown, otherwise the current list stays. Tapping an entry
 * opens a detail screen for it.
 */
package com.iflytek.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.HttpCancelHelper;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.http.protocol.rank.RankTop;
import com.iflytek.http.protocol.rank.RankTopResult;
import com.iflytek.http.protocol.rank.QueryRankTopListRequest;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.BaseFragmentActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.fragment.adapter.RankAdapter;
import com.iflytek.voiceshow.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class RankTopFragment extends BaseFragment implements View.OnClickListener, RequestBridge.RequestCallback, RankAdapter.RankClickListener, XRecyclerView.LoadingListener, PtrHandler {
	/**
	 * Message codes for handleMessage; ONREFRESH_COMPLETE ends the pull-to-refresh header
	 * animation.
	 */
	private static final int ONREFRESH_COMPLETE = 100002;
	private static final int MSG_LOAD_DATA = 100003;

	/**
	 * Type id stamped on load-more requests, so onVolleyResponse and cancelAllRequest can tell
	 * them apart from the first-page request.
	 */
	private final static int REQUEST_MORE = 99999;
	/**
	 * One Volley queue per fragment, built on the application context; it is stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue = Volley.newRequestQueue(MyApplication.getInstance());
	
	private boolean mIsLoadingData = false;
	/**
	 * Set while a load-more request is in flight and cleared as soon as its response arrives, so
	 * only one follow-up page is requested at a time.
	 */
	private boolean mRequestingMore = false;
	private boolean mIsUpdatingList = false;

	private View mEmptyLayout;
	private TextView mEmptyTipTv;
	private ViewStub mEmptyStub;
	private PtrClassicFrameLayout mPtrFrame;

	private XRecyclerView mRankTopRV;
	/**
	 * Last successful non-empty result; later pages are merged into it, and its tops list is what
	 * the adapter is built from.
	 */
	private RankTopResult mResult;
	private RankAdapter mAdapter;
	private LinearLayoutManager mRankTopLM;
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case ONREFRESH_COMPLETE:
				mPtrFrame.refreshComplete();
				break;
			// Shows whatever mResult already holds, then starts a refresh so fresh data replaces
			// it.
			case MSG_LOAD_DATA:
				mIsLoadingData = false;
				if(mResult != null){
					setAdapter();
					// The load-more footer is enabled only while the held result reports further
					// pages.
					mRankTopRV.setLoadingMoreEnabled(mResult.hasMore());
				}
				mPtrFrame.autoRefresh();
				break;
		}
	}
	
	@Override
	protected View createView(LayoutInflater localLayoutInflater, ViewGroup viewGroup, Bundle paramBundle) {
		View localView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.tab_rank_top_layout, null, false);

		mEmptyStub = (ViewStub) localView.findViewById(R.id.view_stub);
		mPtrFrame = (PtrClassicFrameLayout) localView.findViewById(R.id.rotate_header_web_view_frame);
		mPtrFrame.disableWhenHorizontalMove(true);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(this);
		// Starts with the header in its idle state, before any request is made.
		mPtrFrame.refreshComplete();

		mRankTopRV = (XRecyclerView) localView.findViewById(R.id.rank_top_rv);
		mRankTopLM = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
		mRankTopRV.setHasFixedSize(true);
		mRankTopRV.setLayoutManager(mRankTopLM);
		mRankTopRV.setLoadingListener(this);

		return localView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the first page every time the fragment becomes visible.
		requestranktop();
	}

	private void requestranktop(){
		QueryRankTopListRequest _RequestData = new QueryRankTopListRequest();
		// Asks for up to 1000 entries in a single page.
		_RequestData.setPageSize("1000");
		mRequestQueue.add(RequestBridge.createRequest(_RequestData, this));
	}

	/**
	 * Returns false only when there is nothing to load: either no result is held yet or the last
	 * one reported hasMore false, and onLoadMore then shows the no-more toast. Returns true when a
	 * request is queued, and also when one is already in flight, so a repeated footer trigger is
	 * ignored.
	 */
	private boolean requestmoreRanktop(){
		if (!mRequestingMore) {
			if (mResult == null) {
				return  false;
			}else{
				if (mResult.hasMore() == false) {
					return false;
				}else{
					mRequestingMore = true;
					QueryRankTopListRequest _RequestData = new QueryRankTopListRequest();
					// Next page comes from the held result, so a result at page index 2 leads to a
					// request for page 3; pageId keeps the follow-up on the same listing.
					_RequestData.setPage(mResult.getPageIndex() + 1);
					_RequestData.setPageId(mResult.getPageId());
					_RequestData.setRequestTypeId(REQUEST_MORE);
					mRequestQueue.add(RequestBridge.createRequest(_RequestData, this));
				}
			}
		}

		return true;
	}
	
	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout paramPtrFrameLayout,View paramView1, View paramView2) {
		// Uses the library's default pull-down check, applied to the recycler view rather than the
		// content view passed in.
		return PtrDefaultHandler.checkContentCanBePulledDown(paramPtrFrameLayout, mRankTopRV, paramView2);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout paramPtrFrameLayout) {
		requestranktop();
	}

	@Override
	public void onLoadMore() {
		if(!requestmoreRanktop()){
			// With no page left to load, the header animation is ended and the user is told there
			// is nothing more.
			mHandler.obtainMessage(ONREFRESH_COMPLETE).sendToTarget();
			mRankTopRV.f(0);
			toast(R.string.toast_no_more);
		}
	}

	@Override
	public void onVolleyResponse(BaseResult result, int requestTypeId, boolean isCache) {
		final int type = requestTypeId;
		// Every response, whether fresh, cached or failed, ends the header animation.
		mHandler.obtainMessage(ONREFRESH_COMPLETE).sendToTarget();
		stopTimer(requestTypeId);
		// the load-more request has finished, allow the next one
		if (requestTypeId == REQUEST_MORE) {
			// Cleared before the result is inspected, so a failed or cached load-more still allows
			// another try.
			mRequestingMore = false;
			mRankTopRV.f(!isCache && result != null && result.requestSuccess() ? 1 : 0);
		}
		// Only a fresh, non-null result reaches the switch. A cached or null one shows the network
		// error tip when no list is held.
		if (!isCache && result != null) {
			switch (type) {
				case REQUEST_MORE:
					if (type == REQUEST_MORE) {
						mPtrFrame.refreshComplete();
						if(result.requestSuccess()) {
							RankTopResult _Result = (RankTopResult) result;
							// Paging data from the new page is merged into mResult and its entries
							// are appended to mResult.tops, the list handed to the adapter; then
							// the adapter is notified.
							mResult.merge(_Result);
							mResult.tops.addAll(_Result.tops);
							mAdapter.notifyDataSetChanged();
							mRankTopRV.setLoadingMoreEnabled(mResult.hasMore());
						} else {
							// A failed page shows the server's description, but only when it is
							// not blank.
							if (StringUtils.isNotBlank(result.getReturnDesc())) {
								toast(result.getReturnDesc());
							}
						}
					}
					break;
	        // Responses carrying type id 240 are handed to requestCompleted; the same id is
	        // cancelled in cancelAllRequest.
	        case 240:
		        mHandler.obtainMessage(ONREFRESH_COMPLETE).sendToTarget();
		        requestCompleted((RankTopResult) result);
		        break;
			}
		}else{
			// Any list already shown stays; the error tip appears only when nothing is held.
			mPtrFrame.refreshComplete();
			if (mResult == null) {
				setNetWorkErrorTip(true);
			}
		}
	}

	/**
	 * The parameter shadows the field: mResult is the new response, this.mResult the held one. A
	 * non-empty list replaces the held result, is cached and displayed. An empty list with
	 * needShowCacheData keeps the held list and toasts, or shows the empty tip if none is held. An
	 * empty list without it drops the held list, clears the cache and shows the empty tip. A null
	 * response shows the error tip only when nothing is held.
	 */
	private void requestCompleted(RankTopResult mResult){
		if( mResult != null){
			if ( mResult.tops != null && !mResult.tops.isEmpty() ) {
				this.mResult = mResult;
				CacheForEverHelper.saveRankTop(this.mResult);
				if (this.mResult.tops != null) {
					setAdapter();
					setEmptyViewVisibility(false, null);
					mPtrFrame.refreshComplete();
					mRankTopRV.setLoadingMoreEnabled(this.mResult.hasMore());
				} else {
					setNetWorkErrorTip(true);
				}
			} else {
				if (mResult.needShowCacheData()) {
					if (this.mResult != null && !this.mResult.tops.isEmpty()) {
						toast(R.string.no_resource_try_refresh_again);
					} else {
						setEmptyViewVisibility(true, mActivity.getString(R.string.no_resource_try_click_again));
					}
				} else {
					this.mResult = null;
					setAdapter();
					CacheForEverHelper.removeRankTop();
					setEmptyViewVisibility(true, mActivity.getString(R.string.no_resource_try_click_again));
				}
			}
		} else {
			if(this.mResult == null){
				setNetWorkErrorTip(true);
			}
		}
	}
	
	/**
	 * Always builds a fresh adapter; with no result it gets a null list, which empties the view.
	 */
	private void setAdapter(){
		if (mResult != null && mResult.tops != null){
			mAdapter = new RankAdapter(mActivity, mResult.tops, this);
			mRankTopRV.setAdapter(mAdapter);
		}else{
			mAdapter = new RankAdapter(mActivity, null, this);
			mRankTopRV.setAdapter(mAdapter);
		}
	}
	
	private void setNetWorkErrorTip(boolean show) {
		setEmptyViewVisibility(show, mActivity.getString(R.string.net_fail_tip));
	}
	
	/**
	 * The ViewStub is inflated on first show only; mEmptyStub is then nulled and later calls reuse
	 * mEmptyLayout. Showing the empty layout hides the list, and hiding it shows the list again.
	 */
	private void setEmptyViewVisibility(boolean show, String tip) {
		if (show) {
			if(mEmptyLayout == null){
				mEmptyLayout = mEmptyStub.inflate();
				mEmptyLayout.setPadding(0, DensityUtils.dipToPixels(45f, mActivity), 0, 0);
				mEmptyTipTv = (TextView) mEmptyLayout.findViewById(R.id.empty_image);
				mEmptyStub = null;
				// Taps on the empty layout reach onClick, which starts a refresh when the view id
				// is empty_layout.
				mEmptyLayout.setOnClickListener(this);
			}
			mEmptyLayout.setVisibility(View.VISIBLE);
			mRankTopRV.setVisibility(View.GONE);
			mEmptyTipTv.setText(tip);
		} else {
			if (mEmptyLayout != null) {
				mEmptyLayout.setVisibility(View.GONE);
			}
			mRankTopRV.setVisibility(View.VISIBLE);
		}
	}
	
	@Override 
	public void onClick(View paramView) {
		switch (paramView.getId()) {
			case R.id.empty_layout:
				mPtrFrame.autoRefresh();
				break;
		}
	}
	
	@Override
	protected void cancelAllRequest() {
		super.cancelAllRequest();
		// Cancels both request type ids this fragment uses, on top of whatever the base class
		// cancels.
		HttpCancelHelper.cancelRequests(Integer.valueOf(REQUEST_MORE));
	    HttpCancelHelper.cancelRequests(Integer.valueOf(240));
	}

	@Override
	public void onClickRankTop(int position, RankTop _Data) {
		// The detail screen is hosted by BaseFragmentActivity, which is told which fragment class
		// to show; the tapped entry travels as the "ranktop" extra.
		Intent localIntent = new Intent(mActivity, BaseFragmentActivity.class);
		localIntent.putExtra("fragment_class_name", RankTopDetailFragment.class.getName());
		localIntent.putExtra("key_page_name", "com.iflytek.ui.act.RankTopDetailActivity");
		localIntent.putExtra("ranktop", _Data);
		// Uses the slide-in transition when the host activity supports it.
		if (mActivity instanceof AnimationActivity) {
			((AnimationActivity) mActivity).startActivity(localIntent, R.anim.push_left_in, R.anim.push_right_out);
		} else {
			mActivity.startActivity(localIntent);
		}
	}

}
