/*
 * Shows a pull-to-refresh list of app and web promotions and keeps the last fetched result in a
 * persistent cache. The view shows cached data first. onResume reloads the cache when nothing is
 * listed, and the cache-loaded message then starts a network refresh through a programmatic click
 * on the failure view. Full refreshes go to onQueryResult and extra pages to onQueryMoreResult;
 * each syncs or merges with the previous result before saving it back. mIsLoadingData and
 * mIsRequestMore stop a second refresh or page request from starting while one is pending.
 */
package com.iflytek.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.common.utils.UrlUtils;
import com.iflytek.control.dialog.PictureDialog;
import com.iflytek.control.dialog.PictureDialog.OnClickPicListener;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.http.protocol.VolleyRetryHelper;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.http.protocol.queryapppromotion.AppPromotion;
import com.iflytek.http.protocol.queryapppromotion.AppPromotionRequest;
import com.iflytek.http.protocol.queryapppromotion.QueryAppPromotionResult;
import com.iflytek.stat.NewStat;
import com.iflytek.ui.HomeTabFragmentActivity;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.ui.viewentity.adapter.AppPromotionAdapter;
import com.iflytek.ui.viewentity.adapter.AppPromotionAdapter.OnPromotionClickListener;
import com.iflytek.utility.NetworkUtils;
import com.iflytek.utility.UrlLauncher;
import com.iflytek.voiceshow.R;

public class GoodAppFragment extends BaseFragment implements OnClickListener,
		RequestBridge.RequestCallback, OnPromotionClickListener {
	
	/**
	 * Posted to the handler to stop the pull indicator when a pull gesture starts no request.
	 */
	public static final int MSG_REFRESH_COMPLETE = 100100;
	
	/***加载缓存完成消息*/
	public final static int MSG_LOADED_CACHE_COMPLETE = 100101;
	
	
	/**看图对话框显示appinfo**/
	public final static int PIC_DIALOG_TYPR_OF_APP = 0;
	
	/**看图对话框显示web内容**/
	public final static int PIC_DIALOG_TYPR_OF_WEB = 1;
	
	
	private PullToRefreshListView mListView;
	/**
	 * Shown in place of the list on failure; a tap on it, or the programmatic click after a cache
	 * load, starts a refresh.
	 */
	private TextView mNetworkFailedIV;
	
	/**
	 * Handle of the pending page-0 request, kept so cancelRefresh can cancel it.
	 */
	private VolleyRetryHelper queryHelper;
	
	private AppPromotionAdapter mAdapter;
	/**
	 * Data currently listed; replaced on each successful refresh and grown by merge on each extra
	 * page.
	 */
	private QueryAppPromotionResult mResult;
	/**
	 * The result that mResult replaced on the last successful refresh; used to sync state into the
	 * new result and to decide the red dot.
	 */
	private QueryAppPromotionResult mCacheResult;
	
	/**
	 * True from sending a page request until its response or cancellation; blocks a second one.
	 */
	private boolean mIsRequestMore = false;
	private VolleyRetryHelper queryMoreHelper;
	
	/**
	 * May run through CacheForEverHelper.runAsync, so it only assigns mResult and posts a message;
	 * all view work happens in handleMessage.
	 */
	private Runnable mLoadingDataTask = new Runnable() {
		
		@Override
		public void run() {
			mResult = CacheForEverHelper.loadAppPromotions();
			mHandler.obtainMessage(MSG_LOADED_CACHE_COMPLETE).sendToTarget();
		}
	};
	/**
	 * Shared by the cache load and the page-0 refresh, so a refresh cannot start until the cache
	 * load has finished.
	 */
	private boolean mIsLoadingData = false;
	
	@Override
	public void onDestroy() {
		// Cancels both pending requests and clears their flags before destruction, then
		// unregisters the adapter's image listener.
		cancelRefresh();
		cancelRequestMore();
		if (mAdapter != null) {
			mAdapter.unregisterImageListener();
		}
		super.onDestroy();
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.app_refresh_listview, null);

		mListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
		mNetworkFailedIV = (TextView)view.findViewById(R.id.empty_image);

		// 设置下拉刷新和上拉加载监听
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// refreshList returns false when a load is already pending; without this message
				// the pull indicator would keep spinning.
				if (!refreshList()) {
					mHandler.obtainMessage(MSG_REFRESH_COMPLETE)
							.sendToTarget();
				}
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// No request was started and none is pending, so there is no further page or no
				// data yet; the indicator is stopped and the user told.
				if (!requestMore() && !mIsRequestMore) {
					mHandler.obtainMessage(MSG_REFRESH_COMPLETE)
							.sendToTarget();
					toastNoMore();
				}
			}
		});

		mNetworkFailedIV.setOnClickListener(this);

		((ListView) mListView.getRefreshableView())
				.setFastScrollEnabled(false);
		
		// A synchronous cache read makes cached promotions appear as soon as the view exists;
		// Mode.BOTH enables pull-up only when another page exists.
		mResult = CacheForEverHelper.loadAppPromotions();
		if (mResult != null) {
			updateTabMineNewMsgPoint();
			initAdapter();
			if (mResult.hasMore()) {
				mListView.setMode(Mode.BOTH);
			} else {
				mListView.setMode(Mode.PULL_FROM_START);
			}
		}
		return view;
	}

	
	@Override
	protected void onAsyncAction() {
		super.onAsyncAction();
	}
	
	/** 加载缓存数据 */
	private void loadCacheData() {
		// Repeated onResume calls do not queue several cache reads; if runAsync declines the task,
		// it runs on the calling thread.
		if (!mIsLoadingData) {
			mIsLoadingData = true;
			if (!CacheForEverHelper.runAsync(mLoadingDataTask)) {
				mLoadingDataTask.run();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		/** 懒加载机制处理*/
		if (mResult == null || mResult.isEmpty()) {
			// Only reloads when nothing is listed, so returning to a filled tab does not repeat
			// the cache-and-refresh cycle.
			loadCacheData();
		}
	}
	
	@Override
	protected void onHandleInitLogic() {
		super.onHandleInitLogic();
	}

	@Override
	public CharSequence getTitle() {
		return getString(R.string.good_app_title);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	
	private void onQueryResult(QueryAppPromotionResult result) {
		// The shared flag is cleared first, so a later pull or click can refresh again whatever
		// the outcome.
		mIsLoadingData = false;
		if (result == null) {
			// With no data on screen the failure view replaces the list; with data already shown
			// the list stays and only a toast appears.
			if (mResult == null) {
				showFailedNetworkImage(true, true);
				mListView.onRefreshComplete();
			} else {
				mListView.onRefreshComplete();
				toast(R.string.network_exception_retry_later);
			}
		} else if (result.requestSuccess()) {
			// The old result moves to mCacheResult before the swap so synchroCache and the red-dot
			// check can compare against it; the synced result is then written to the cache.
			mCacheResult = mResult;
			mResult = result;
			mResult.synchroCache(mCacheResult);
			CacheForEverHelper.saveAppPromotions(mResult);
			updateTabMineNewMsgPoint();
			initAdapter();
			mListView.onRefreshComplete();
			if (result.hasMore()) {
				mListView.setMode(Mode.BOTH);
			} else {
				mListView.setMode(Mode.PULL_FROM_START);
			}
		} else {
			toast(result.getReturnDesc());
			mListView.onRefreshComplete();
		}
	}

	private void initAdapter() {
		// The old adapter's image listener is unregistered before that adapter is dropped.
		if (mAdapter != null) {
			mAdapter.unregisterImageListener();
		}
		if (mActivity != null && mResult != null) {
			mAdapter = new AppPromotionAdapter(mActivity, mResult.lproms, mResult.gproms, mCacheResult, this);
			mListView.setAdapter(mAdapter);
		} else {
			// Without an activity or data, the failure view is shown instead of the list.
			showFailedNetworkImage(true, mResult == null || !mResult.requestSuccess());
		}
	}

	/** 刷新列表 */
	private boolean refreshList() {

		boolean ret = false;
		// Refused while the cache load or another refresh is pending, returning false so the
		// caller can stop the indicator; otherwise it always asks for page 0.
		if (!mIsLoadingData) {
			mIsLoadingData = true;
			showFailedNetworkImage(false, false);
			AppPromotionRequest request = new AppPromotionRequest();
			request.setPage("0");
			
			
			queryHelper = new VolleyRetryHelper(request, this).execute(0);
			
			ret = true;
		}
		return ret;
	}

	/** 取消刷新请求 */
	private void cancelRefresh() {
		// Clears the flag and stops the indicator even when no request exists.
		mIsLoadingData = false;
		if (queryHelper != null) {
			queryHelper.cancel();
			queryHelper = null;
		}

		mListView.onRefreshComplete();
	}

	

	/** 加载更多 */
	private boolean requestMore() {
		boolean ret = false;

		// Runs only with data, a last result reporting more pages and no page request pending; for
		// example, a page index of 2 makes the request ask for page 3 under the same page id.
		if (mResult != null && mResult.hasMore() && !mIsRequestMore) {
			ret = true;
			mIsRequestMore = true;
			
			// 包装请求参数
			// 准备请求参数
			AppPromotionRequest request = new AppPromotionRequest();
			// The negated type id marks this as a page request, so onVolleyResponse sends its
			// response to onQueryMoreResult instead of onQueryResult.
			request.setRequestTypeId(-request.getRequestTypeId());
			request.setPage(mResult.getPageIndex() + 1);
			request.setPageId(mResult.getPageId());
			
			// 发送请求
			queryMoreHelper = new VolleyRetryHelper(request, this).execute(0);
		}

		return ret;
	}

	private void cancelRequestMore() {
		// Clears the flag and stops the indicator so a new pull-up can start.
		mIsRequestMore = false;

		mListView.onRefreshComplete();
		
		if (queryMoreHelper != null) {
			queryMoreHelper.cancel();
			queryMoreHelper = null;
		}
	}

	private void onQueryMoreResult(QueryAppPromotionResult result, int id) {
		mIsRequestMore = false;

		mListView.onRefreshComplete();
		stopTimer(id);
		if (result == null) {
			toast(R.string.network_exception_retry_later,"GoodAppViewEntity::4");
		} else if (result.requestFailed()) {
			toast(result.getReturnDesc());
		} else {
			// Order matters: the cache copy first merges the current list, then the current list
			// merges the new page and the adapter built from its lists is notified, and only then
			// is state synced and saved; the mode follows the new page's hasMore.
			if (mCacheResult != null) {
				mCacheResult.merge(mResult);
			}
			mResult.merge(result);
			mAdapter.notifyDataSetChanged();
			mResult.synchroCache(mCacheResult);
			CacheForEverHelper.saveAppPromotions(mResult);
			if (result.hasMore()) {
				mListView.setMode(Mode.BOTH);
			} else {
				mListView.setMode(Mode.PULL_FROM_START);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Handles both user taps and the programmatic click after a cache load; refreshList
		// ignores it while a load is pending.
		if (v == mNetworkFailedIV) {
			refreshList();
		} 
	}
	
	/**
	 * Shows the failure text in place of the list, or the list in place of the text.
	 */
	private void showFailedNetworkImage(boolean show, boolean hideNothing) {
		if (show) {
			mNetworkFailedIV.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mNetworkFailedIV.setText(mActivity.getString(R.string.net_fail_tip));
		} else {
			mNetworkFailedIV.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClickAppItem(int position, final AppPromotion item) {
		// Logs the click with offset code 1, then opens the picture dialog in app mode.
		analyseEvt("发现", item, "1", position);
		showPicDialog(item, GoodAppFragment.PIC_DIALOG_TYPR_OF_APP, position);
	}
	
	/** 
	 * 图片对话框
	 */
	private void showPicDialog(final AppPromotion item, final int picDialogType, final int position) {
		// A null item opens nothing. Tapping the picture logs with code 16; app mode downloads,
		// while web mode opens the link after FreeFlowHelper rewrites its host, or downloads when
		// the link is empty.
		if (item != null) {
			PictureDialog picDlg = new PictureDialog(mActivity, item.pimg);
			picDlg.setOnClickPicListener(new OnClickPicListener() {
				@Override
				public void onClickPic() {
					analyseEvt("发现|展示框", item, "16", position);
					
					if (picDialogType == GoodAppFragment.PIC_DIALOG_TYPR_OF_APP) {
						addDownloadTask(item.parserAppPromotion());
					} else if (picDialogType == GoodAppFragment.PIC_DIALOG_TYPR_OF_WEB) {
						if (StringUtils.isEmpty(item.linkurl)) {
							addDownloadTask(item.parserAppPromotion());
						}else {
							String freeLnk = FreeFlowHelper.rewriteFreeFlowHost(mActivity, item.linkurl);
							UrlLauncher.openUrl(mActivity, freeLnk);
						}
					} 
				}
			});
			picDlg.show();
		}
	}

	@Override
	public void onClickDownload(int position, final AppPromotion item) {
		if (item != null) {
			// Download button clicks are logged with code 110 and queue the download without a
			// dialog.
			analyseEvt("发现", item, "110", position);
			addDownloadTask(item.parserAppPromotion());
		}
	}

	@Override
	public void onClickWebItem(int position, final AppPromotion item) {
		
		/** 更新点击状态*/
		if (item != null && mResult != null && mResult.lproms != null && 
				(position >= 0 && position < mResult.lproms.size()) &&
				item.equals(mResult.lproms.get(position))) {
			
			// Only when the item still sits at that index in lproms is it written back and the
			// cache saved, so the clicked state persists and the red dot is recomputed; a stale or
			// out-of-range position skips this.
			mResult.lproms.set(position, item);
			CacheForEverHelper.saveAppPromotions(mResult);
			updateTabMineNewMsgPoint();
		}
		
		// Logging and the dialog still run when the update above is skipped; both do nothing for a
		// null item.
		analyseEvt("发现", item, "1", position);
		showPicDialog(item, GoodAppFragment.PIC_DIALOG_TYPR_OF_WEB, position);
	}
	
	private void updateTabMineNewMsgPoint() {
		if (mResult != null) {
			// The red dot is decided by comparing mResult with mCacheResult and is applied only
			// when the host is a HomeTabFragmentActivity.
			boolean isEnabled = mResult.needShowReddot(mCacheResult);
			if (mActivity instanceof HomeTabFragmentActivity) {
				((HomeTabFragmentActivity) mActivity).setTabsEnabled(isEnabled);
				((HomeTabFragmentActivity) mActivity).applyTabsEnabled(isEnabled);
			}
		}
	}
	
	private void addDownloadTask(final AppItem item) {
		// Without network nothing happens and no message is shown; an invalid link gives a failure
		// toast instead of queuing.
		if (NetworkUtils.isNetworkAvailable(mActivity)) {
			if (!UrlUtils.isValidUrl(item.mLinkUrl)) {
				toast(R.string.app_download_fail_tips);
				return;
			}
			KuRingManagerService.addDownloadTask(mActivity, item);
			toast(R.string.app_download_tips);
		}
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case MSG_REFRESH_COMPLETE:
			mListView.onRefreshComplete();
			break;
		case GoodAppFragment.MSG_LOADED_CACHE_COMPLETE:
			// The flag is cleared before the programmatic click so refreshList is not refused,
			// which turns every cache load into a network refresh.
			mIsLoadingData = false;
			initAdapter();
			// 通过点击重新请求列表
			mNetworkFailedIV.callOnClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onVolleyResponse(BaseResult result, int id, boolean err) {
		// Routes by request id: 250 goes to the full-list handler and -250 to the page handler; an
		// error or null result becomes a null result for either, and other ids are ignored.
		switch (id) {
		case 250:
			if (err || result == null) {
				onQueryResult(null);
			} else {
				onQueryResult((QueryAppPromotionResult)result);
			}
			break;
		case -250:
			if (err || result == null) {
				onQueryMoreResult(null, id);
			} else {
				onQueryMoreResult((QueryAppPromotionResult)result, id);
			}
			break;
		default:
			break;
		}
	}
	
	private void analyseEvt(String page, AppPromotion item, String offset, int position) {
		// Null items are not reported.
		if (null == item)
			return;
		StatEventReporter.getInstance().reportNewStat(page, "", "发现", NewStat.LOCTYPE_GOODAPP, item.id,
				NewStat.OBJTYPE_GOODAPP, offset, position, (ProtocolParams)null);
	}
}
