/*
 * Shows the app list with pull-to-refresh, using RequestDispatcher requests. onHandleInitLogic
 * shows the cached list and refreshes it in the background; without a cache, it sends a request
 * behind a wait dialog. Three requests can be pending at once: the initial load handled under id
 * 163, the background refresh reported to mRefreshListener and timed under id 0, and the next page
 * handled and timed under id -163. Each network callback is posted to mHandler before it touches
 * views, and each timeout or cancel clears only its own handle.
 */
package com.iflytek.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.control.dialog.CustomAskDialog;
import com.iflytek.control.dialog.CustomAskDialog.OnAskDlgListener;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.http.protocol.queryapplist.AppListRequest;
import com.iflytek.http.protocol.queryapplist.QueryAppListResult;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.viewentity.adapter.AppListAdapter;
import com.iflytek.ui.viewentity.adapter.AppListAdapter.OnAppItemClickListener;
import com.iflytek.utility.AnalyticsUtil;
import com.iflytek.utility.NetworkUtils;
import com.iflytek.voiceshow.R;

public class GoodAppFragment1 extends BaseFragment implements OnClickListener,
		HttpRequestListener, OnAppItemClickListener {

	/**
	 * Posted by the pull-up listener to stop the indicator when no page request was started.
	 */
	public static final int MSG_REFRESH_COMPLETE = 100100;
	private PullToRefreshListView mListView;
	private View mNetworkFailedIV;

	/**
	 * Handle of the initial request; cancelled on dialog cancel, dialog timeout and destroy.
	 */
	private AbstractHttpRequest mReqHandler;
	/**
	 * Handle of the background refresh; its responses go to mRefreshListener, not this fragment's
	 * callbacks.
	 */
	private AbstractHttpRequest mRefreshHandler;

	private AppListAdapter mAdapter;
	private QueryAppListResult mResult;

	/**
	 * Set while a page request is pending; blocks another.
	 */
	private boolean mIsRequestMore = false;
	private AbstractHttpRequest mMoreReqHandler;

	@Override
	public void onTimeout(CustomProgressDialog dlg, int id) {
		switch (id) {
		case 163:
			cancelRequest();
			toast(R.string.network_timeout,"GoodAppViewEntity::1");
			showFailedNetworkImage(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onTickTimeout(int id) {
		switch (id) {
		case -163:
			cancelRequestMore();
			toast(R.string.network_timeout,"GoodAppViewEntity::2");
			break;
		case 0:
			cancelRefresh();
			toast(R.string.network_timeout);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// All three requests are cancelled before super; each cancel skips a null handle.
		cancelRefresh();
		cancelRequest();
		cancelRequestMore();
		if (mAdapter != null) {
			mAdapter.unregisterImageListener();
		}
		super.onDestroy();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		cancelRequest();
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.app_refresh_listview, null);

		mListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
		mNetworkFailedIV = view.findViewById(R.id.empty_image);

		// 设置下拉刷新和上拉加载监听
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The result is handled by onRefreshResult, which stops the indicator on every
				// outcome.
				refreshList();
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// No request was started and none is pending, so the indicator is stopped and the
				// user told there is nothing more.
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
		return view;
	}

	
	@Override
	protected void onAsyncAction() {
		super.onAsyncAction();
	}
	
	@Override
	protected void onHandleInitLogic() {
		super.onHandleInitLogic();
		// With a cache, the mode follows its hasMore, the list is built, and the indicator shows
		// while refreshList fetches a fresh copy; without one, a request runs behind the wait
		// dialog.
		mResult = CacheForEverHelper.loadApps();
		if (mResult == null) {
			requestList();
		} else {
			if (mResult.hasMore()) {
				mListView.setMode(Mode.BOTH);
			} else {
				mListView.setMode(Mode.PULL_FROM_START);
			}
			initAdapter();
			mListView.setRefreshing();
			refreshList();
		}
	}

	@Override
	public CharSequence getTitle() {
		return getString(R.string.good_app_title);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void requestList() {
		// The failure view is hidden first, so a retry tap brings back the list area while the
		// wait dialog, keyed by the request type id, is up.
		showFailedNetworkImage(false);
		AppListRequest request = new AppListRequest();
		mReqHandler = RequestDispatcher.sendRequestWithContext(request, this,
				request.getPostContent(), mActivity);
		showWaitDialog(true, 0, request.getRequestTypeId());
	}

	private void cancelRequest() {
		if (mReqHandler != null) {
			mReqHandler.cancel();
			mReqHandler = null;
		}
	}

	private void onQueryResult(QueryAppListResult result) {
		// The wait dialog is dismissed on every outcome; null shows the failure view, success
		// replaces the data and cache, and a failure only toasts.
		dismissWaitDialog();
		if (result == null) {
			showFailedNetworkImage(true);
		} else if (result.requestSuccess()) {
			mResult = result;
			initAdapter();
			CacheForEverHelper.saveApps(mResult);
			if (result.hasMore()) {
				mListView.setMode(Mode.BOTH);
			} else {
				mListView.setMode(Mode.PULL_FROM_START);
			}
		} else {
			toast(result.getReturnDesc());
		}
	}

	private void initAdapter() {
		if (mAdapter != null) {
			mAdapter.unregisterImageListener();
		}
		if (mActivity != null && mResult != null) {
			mAdapter = new AppListAdapter(mActivity, mResult.getAppList(), this);
			mListView.setAdapter(mAdapter);
		}
	}

	/** 刷新列表 */
	private boolean refreshList() {

		boolean ret = false;
		
		// Sent to mRefreshListener so the result reaches onRefreshResult; startTimer(0, 0) arms
		// the timeout handled as id 0 in onTickTimeout, and the method always returns true.
		AppListRequest request = new AppListRequest();
		String params = request.getPostContent();
		mRefreshHandler = RequestDispatcher.sendRequestWithContext(request,
				mRefreshListener, params, mActivity);
		ret = true;
		startTimer(0, 0);
		return ret;
	}

	/** 取消刷新请求 */
	private void cancelRefresh() {

		if (mRefreshHandler != null) {
			mRefreshHandler.cancel();
			mRefreshHandler = null;
		}

		mListView.onRefreshComplete();
	}

	/** 加载更多 */
	private boolean requestMore() {
		boolean ret = false;

		// Runs only with data, more pages and no page request pending; it asks for the page index
		// plus one under the last page id.
		if (mResult != null && mResult.hasMore() && !mIsRequestMore) {
			ret = true;
			mIsRequestMore = true;

			// 包装请求参数
			// 准备请求参数
			AppListRequest request = new AppListRequest();
			// The negated id routes the response to the -163 branches and keys the timer that
			// onTickTimeout cancels.
			request.setRequestTypeId(-request.getRequestTypeId());
			request.setPage(mResult.getPageIndex() + 1);
			request.setPageId(mResult.getPageId());
			// 发送请求

			mMoreReqHandler = RequestDispatcher.sendRequestWithContext(request,
					this, request.getPostContent(), mActivity);
			startTimer(request.getRequestTypeId(), 0);
		}

		return ret;
	}

	private void cancelRequestMore() {

		mIsRequestMore = false;

		mListView.onRefreshComplete();
		if (mMoreReqHandler != null) {
			mMoreReqHandler.cancel();
			mMoreReqHandler = null;
		}
	}

	private void onQueryMoreResult(QueryAppListResult result, int id) {
		// stopTimer(id) ends the timer that requestMore started under the same id.
		mIsRequestMore = false;

		mListView.onRefreshComplete();
		stopTimer(id);
		if (result == null) {
			toast(R.string.network_exception_retry_later,"GoodAppViewEntity::4");
		} else if (result.requestFailed()) {
			toast(result.getReturnDesc());
		} else {
			// Merges the new page into mResult, whose app list the adapter was built from, then
			// saves and sets the mode from the page's hasMore.
			mResult.mergeResult(result);
			mAdapter.notifyDataSetChanged();
			CacheForEverHelper.saveApps(mResult);
			if (result.hasMore()) {
				mListView.setMode(Mode.BOTH);
			} else {
				mListView.setMode(Mode.PULL_FROM_START);
			}
		}
	}

	/**
	 * Posts each callback to mHandler so onRefreshResult runs on the handler's thread; an error
	 * becomes a null result.
	 */
	private HttpRequestListener mRefreshListener = new HttpRequestListener() {

		@Override
		public void onHttpRequestError(final int errorType, final int id,
				String content) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onRefreshResult(null);
				}
			});

		};

		@Override
		public void onHttpRequestCompleted(final BaseResult result, final int id) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onRefreshResult((QueryAppListResult) result);
				}
			});
		}

	};

	private void onRefreshResult(QueryAppListResult result) {
		// The id-0 timer is stopped first so it cannot cancel a finished refresh; null and failed
		// results keep the old list and only toast.
		stopTimer(0);
		if (result == null) {
			toast(R.string.network_exception_retry_later,"GoodAppViewEntity::3");
			mListView.onRefreshComplete();
		} else if (result.requestSuccess()) {
			mResult = result;
			initAdapter();
			CacheForEverHelper.saveApps(mResult);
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

	@Override
	public void onHttpRequestCompleted(final BaseResult result, final int id) {
		// A null result is treated as an error of type -1 and then reaches the null branch for its
		// id.
		if (result == null) {
			onHttpRequestError(-1, id, null);
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Ids other than 163 and -163 are ignored.
					switch (id) {
					case 163:
						onQueryResult((QueryAppListResult) result);
						break;
					case -163:
						onQueryMoreResult((QueryAppListResult) result, id);
						break;
					}

				}
			});
		}
	}

	@Override
	public void onHttpRequestError(int errorType, final int id, String content) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (id) {
				case 163:
					onQueryResult(null);
					break;
				case -163:
					onQueryMoreResult(null, id);
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mNetworkFailedIV) {
			requestList();
		}
	}

	private void showFailedNetworkImage(boolean show) {
		if (show) {
			mNetworkFailedIV.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mNetworkFailedIV.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClickAppItem(int position, final AppItem item) {

		// Without network, an item or a non-blank link nothing happens; otherwise a confirm dialog
		// asks first, and only OK logs the event and queues the download.
		if (NetworkUtils.isNetworkAvailable(mActivity)) {
			if (item == null || StringUtils.isBlank(item.mLinkUrl))
				return;
			CustomAskDialog dlg = new CustomAskDialog(mActivity, item.mAppName,
					getString(R.string.app_download_confirm_title), false);
			dlg.setListener(new OnAskDlgListener() {
				public void onClickOk() {
					AnalyticsUtil.onEvent(mActivity,
							"click_install_goodapp_ok");
					addDownloadTask(item);
				}

				public void onClickCancel() {
					// do nothing
				}
			});
			dlg.show();
		}

	}

	private void addDownloadTask(final AppItem item) {
		// No network or link check here; onClickAppItem makes it before the dialog.
		KuRingManagerService.addDownloadTask(mActivity, item);
		toast(R.string.app_download_tips);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case MSG_REFRESH_COMPLETE:
			mListView.onRefreshComplete();
			break;
		default:
			break;
		}
	}

}
