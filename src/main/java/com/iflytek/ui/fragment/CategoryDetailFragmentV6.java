/*
 * Shows one category column's rings in a pull-to-refresh list, pages them in through a Volley
 * queue, plays them through the base fragment's player, and downloads a ring file to save it or
 * set it in one of several ways. onCreate reads the column from the arguments and queues the first
 * page; onVolleyResponse routes replies by request type to onQueryRingResult, which replaces
 * mResult, rebuilds the adapter and caches the result, or to onQueryMoreRingResult, which appends
 * a page. Pull-up paging needs a held mResult, and mRequestingMore keeps page requests from
 * overlapping. Download callbacks are moved onto the UI thread before they touch the adapter's
 * download state, and on completion mSetType picks what is done with the file.
 */
package com.iflytek.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.config.AppConfig;
import com.iflytek.config.RingOptStore;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.control.dialog.SetLocalRingDialog;
import com.iflytek.control.dialog.SetRingtoneSucessDialog;
import com.iflytek.http.WebMusicItem;
import com.iflytek.http.MusicDownloadTask;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.querycolumnlist.Column;
import com.iflytek.http.protocol.querycolumnres.QueryColumnResRequest;
import com.iflytek.http.protocol.querycolumnres.QueryColumnResResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.playnotification.RingPlayAtNotificationManager;
import com.iflytek.stat.NewStat;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.search.SearchRingListAdapter;
import com.iflytek.ui.search.TextSearchActivity;
import com.iflytek.ui.setring.SetSpecialRingActivity;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.ContactFetcher;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.ContactListHelper;
import com.iflytek.utility.FileUtil;
import com.iflytek.utility.NetworkUtils;
import com.iflytek.utility.RingSetter;
import com.iflytek.utility.SingleNumContactInfo;
import com.iflytek.voiceshow.R;

import java.io.File;
import java.util.List;

/**
 * The fragment is its own listener for row clicks, pull gestures, the download task and Volley
 * replies, so all of those callbacks share the fields below.
 */
public class CategoryDetailFragmentV6 extends BaseBLIVFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, SetRingtoneSucessDialog.DialogPlayListener,
		MusicDownloadTask.DownloadListener, RequestBridge.RequestCallback,
		SearchRingListAdapter.OnSearchRingClickListener {
	private static final String TAG = "PlayerController2";
	/**
	 * Message ids handled in handleMessage: close the refresh spinner, show loaded data and start
	 * a refresh, or scroll the playing row into view.
	 */
	private static final int MSG_REFRESH_COMPLETE = 100001;
	private static final int MSG_LOAD_DATA_COMPLETE = 100002;
	private static final int MSGID_PLAY_CONTINUALLY_SCROLL = 100003;

	// externally
	public final static String TAG_LOC_TYPE = "loctype";

	// UI
	private ImageView mBackView;
	private View mTitleContentLayout;
	private TextView mTitleView;
	private View mTitleLayout;
	private View mTitleBottomLine;

	private SearchRingListAdapter mAdapter;
	private PullToRefreshListView mListView;
	private ViewStub mFailedViewStub;
	private View mFailedLayout;
	private LayoutInflater mLayoutInflater;

	// data
	private RequestQueue mRequestQueue = Volley.newRequestQueue(MyApplication.getInstance());
	/**
	 * True from queuing a page request until its reply arrives or a new first page replaces the
	 * list; while set, requestMoreRes queues nothing.
	 */
	private boolean mRequestingMore;
	/**
	 * The last first page plus every page appended since; it is null until the first successful
	 * reply, and because onFailedLayout checks it, a failed refresh keeps showing the old rows.
	 */
	private QueryColumnResResult mResult;
	/**
	 * Taken from the "key_column" argument; its id keys both the query and the cache entry.
	 */
	private Column mColumn;
	/**
	 * Modulus for mProgressTick, which cycles 0 to 4 as progress callbacks arrive.
	 */
	public static final int PROGRESS_STEP = 5;

	private boolean mOnlyDown;

	private MusicDownloadTask mWebDownload;

	private WebMusicItem mMusicItem;
	/**
	 * The ring that startDownload fetches; it also supplies the duration and the ids for the
	 * set-ring dialog after the download.
	 */
	private RingResItem mDownloadingItem;
	// 设置铃声;
	private SetLocalRingDialog mSetLocalRingDlg;

	/**
	 * The autoSet value from onClickDownload; after a download, 0 only saves the file, 1 sets the
	 * ringtone, 2 the notification, 3 the alarm, 4 opens the contact picker and 5 shows the
	 * set-ring dialog.
	 */
	private int mSetType = -1;
	/**
	 * When true, onDownloadCompleted returns before applying a nonzero mSetType.
	 */
	private boolean mIsDownloadQieZi = false;
	private int mProgressTick = 0;

	private boolean mSupportAutoNext = true; // 是否支持自动连播

	/**
	 * onCreate already queues the first page, so the first onResume must not queue another; later
	 * resumes retry only while no result is held.
	 */
	private boolean mResumedOnce;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("diy_status_changed".equals(action)) {
			}
		}
	};

	private Runnable mLoadCacheRunnable = new Runnable() {
		@Override
		public void run() {
			if (mColumn != null) {
				mResult = CacheForEverHelper.loadColumnRes(mColumn.id);
				Message msg = mHandler.obtainMessage(MSG_LOAD_DATA_COMPLETE, 0, 0);
				mHandler.sendMessageDelayed(msg, 10L);
			}
		}
	};

	protected String mLoc;
	protected String mLocId;
	protected String mLocName;
	protected String mLocType;

	@Override
	public void onClickRingItem(int index, RingResItem item) {
		onClickPlay(index, item);
	}

	@Override
	public void onClickPlay(int index, RingResItem item) {
		// Marks the play as user-started so onPlayerStarted loads the play ad and bumps the play
		// counter once.
		mIsClickPlay = true;
		int openIndex = mAdapter.getOpenIndex();
		mCurPlayRingResItem = item;
		// The adapter's playing marker and play count move only when playOrStop returns 1.
		if (playOrStop(item, index) == 1) {
			mAdapter.setPlayingIndex(index);
			// Playing a row other than the expanded one cancels the expanded row's download and
			// resets its progress display.
			if (openIndex != index) {
				stopDownload();
				mAdapter.setDownloadState(0);
			}

			mAdapter.setPlayItem(mCurPlayItem);
			mAdapter.addPlayCount(index);
		}
	}

	@Override
	public void onClickLike(int index, RingResItem item) {
	}

	@Override
	public void onClickSetColorRing(int index, RingResItem item) {
		if (null != item) {
			setColorRing(item, false, index);
		}
	}

	@Override
	public void onClickOpen(int index, RingResItem item) {
		stopDownload();
		// Tapping the expanded row collapses it (open index -1), and any other row becomes the
		// expanded one; either way the running download is cancelled first.
		if (mAdapter.getOpenIndex() != index) {
			mAdapter.setDownloadState(0);
			mAdapter.setOpenIndex(index);
		} else {
			mAdapter.setDownloadState(0);
			mAdapter.setOpenIndex(-1);
		}
	}

	@Override
	public void onClickDownload(int index, RingResItem item, int autoSet) {
		// A new download replaces any running one; with no network nothing starts and
		// mDownloadingItem keeps its previous ring.
		mIsDownloadQieZi = false;
		mSetType = autoSet;
		stopDownload();
		if (NetworkUtils.isNetworkAvailable(mActivity)) {
			mDownloadingItem = item;
			setLocalRing("4", item);
			startDownload();
		}
	}

	@Override
	public void onClickShare(int index, RingResItem item) {
	}

	@Override
	public void onClickDetail(int index, RingResItem item) {
	}

	@Override
	public void onClickDownloadCtrl(int index, RingResItem item) {
		// State 1 means a download is running, so the tap cancels it and marks 2; any other state
		// starts a new task for mDownloadingItem and marks 1.
		if (mAdapter.getDownloadState() == 1) {
			stopDownload();
			mAdapter.setDownloadState(2);
		} else {
			startDownload();
			mAdapter.setDownloadState(1);
		}
	}

	@Override
	public void onDialogPlayStart() {
		if (null != mAdapter) {
			mAdapter.setStopPlayIndex(-1);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected String formatAudioCacheFileName(Object data) {
		return formatPlayCacheFileByRingItem((RingResItem) data);
	}

	@Override
	protected PlayableItem createPlayableItem(Object data, String path) {
		return data == null ? null : createPlayableItemByRingItem((RingResItem) data, path);
	}

	@Override
	protected boolean isTheSamePlayableItem(PlayableItem item1, PlayableItem item2, int index1,
			int index2) {
		// Items match only when they are the same object and index2 equals the current play index;
		// index1 is not compared.
		return item1 == item2 && index2 == mCurPlayIndex;
	}

	@Override
	public void notifySetColorRingAdapter() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();

		// With no arguments or no column there is nothing to query, so the host activity is
		// finished and no request is queued.
		if (b == null) {
			mActivity.finish();
			return;
		} else {
			mColumn = (Column) b.getSerializable("key_column");
			if (null == mColumn) {
				mActivity.finish();
				return;
			}

			// For example, tag_loc "home" and column name "Pop" give "home|Pop", which goSearch
			// passes on; a missing tag_loc becomes "null|Pop" through string concatenation.
			mLoc = b.getString("tag_loc") + "|" + mColumn.name;
			mLocType = NewStat.LOCTYPE_CATEGORY;
			mLocName = mColumn.name;
			mLocId = mColumn.id;
		}

		refreshRingList();
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mLayoutInflater = LayoutInflater.from(MyApplication.getInstance());
		View rootView = mLayoutInflater.inflate(R.layout.ranktop_detail, null);

		mFailedViewStub = (ViewStub) rootView.findViewById(R.id.query_failed_veiw_stub);

		mBackView = (ImageView) rootView.findViewById(R.id.go_back);
		mBackView.setOnClickListener(this);

		mTitleLayout = rootView.findViewById(R.id.title_layout);
		mTitleView = (TextView) rootView.findViewById(R.id.title);

		mTitleBottomLine = rootView.findViewById(R.id.title_bottom_line);


		mTitleLayout.setOnClickListener(this);
		mTitleContentLayout = rootView.findViewById(R.id.title_content_layout);
		mTitleContentLayout.setOnClickListener(this);

		mListView = (PullToRefreshListView) rootView.findViewById(R.id.list_view);
		mListView.setClickBackTopListener(new PullToRefreshListView.c() {

			@Override
			public void onClickBackTop() {

			}
		});
		mListView.setHeaderDefaultSize(DensityUtils.dipToPixels(50, mActivity));
		mListView.setOnRefreshListener(this);

		// The receiver is unregistered and nulled in onDestroy, so a repeated onDestroy skips the
		// unregister.
		IntentFilter filter = new IntentFilter();
		filter.addAction("diy_status_changed");
		mActivity.registerReceiver(broadcastReceiver, filter);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		flowerCollectorPageStart();
		mSupportAutoNext = true;
		syncContinuallyPlayState();
		// Example: the first page failed and mResult is still null, so returning to the page asks
		// again; after a success, resuming does not reload.
		if (mResumedOnce && mResult == null) {
			refreshRingList();
		}
		mResumedOnce = true;
	}

	/**
	 * Clears the playing marker when the player service is gone, or when it now plays an object
	 * other than mCurPlayItem, which happens if playback changed while the page was hidden.
	 */
	private void syncContinuallyPlayState() {
		PlayerService player = getPlayer();
		if (player == null) {
			onPlayerStopped();
		} else if (mResult != null && mResult.wks != null) {
			PlayableItem item = player.getCurrentPlayableItem();
			if (mCurPlayItem == null || item == null || mCurPlayItem != item) {
				onPlayerStopped();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		flowerCollectorPageEnd();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mActivity != null && broadcastReceiver != null) {
			mActivity.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}

		if (mListView != null) {
			mListView.p();
		}

		// Drops pending first-page requests, then the base class's requests, then stops the queue
		// so no reply reaches a destroyed view.
		mRequestQueue.cancelAll(Integer.valueOf(243));
		cancelAllRequest();
		mRequestQueue.stop();
		stopDownload();
		
		setPlayNotifiExitSecPgFlag();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the failure view and triggers the pull-down listener, which queues the first page
		// again.
		case R.id.empty_layout:
			showFailedLayout(false);
			mListView.setRefreshing();
			break;
		case R.id.go_back:	
			setPlayNotifiExitSecPgFlag();
			mActivity.finish();
			break;
		case R.id.title_content_layout:
			goToSearch();
			break;
		default:
			break;
		}
	}

	private void goToSearch() {
		Intent intent = new Intent(mActivity, TextSearchActivity.class);
		Bundle args = new Bundle();
		args.putString("key_psrc", "3");
		args.putString("tag_loc", mLoc);
		intent.putExtra(TextSearchActivity.SETRINGTONE_SEARCHKEY, args);
		startActivity(intent, R.anim.push_down_in, R.anim.push_up_out);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MSG_REFRESH_COMPLETE:
			mListView.onRefreshComplete();
			break;
		case MSG_LOAD_DATA_COMPLETE:
			setAdapter();
			// Shows whatever mResult holds and then starts a pull-down refresh so a network reply
			// can replace it.
			mListView.setRefreshing();
			break;
		case MSGID_PLAY_CONTINUALLY_SCROLL:
			scrollListView();
			break;

		default:
			break;
		}
	}

	/**
	 * Each call builds a new adapter, so play, open and download state kept in the previous
	 * adapter is dropped; onQueryMoreRingResult later appends to mResult.wks and notifies this
	 * adapter.
	 */
	private void setAdapter() {
		if (mResult != null && mResult.wks != null) {
			mAdapter = new SearchRingListAdapter(mActivity, mResult.wks,
					(ListView) mListView.getRefreshableView(), "", 0, 0, this);
		} else {
			mAdapter = new SearchRingListAdapter(mActivity, null,
					(ListView) mListView.getRefreshableView(), "", 0, 0, this);
		}
		mListView.setAdapter(mAdapter);

		if (mResult != null) {
			// Pull-up paging is enabled only while the result reports more pages.
			if (mResult.hasMore()) {
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mListView.n();
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// When no request was queued the spinner is closed through MSG_REFRESH_COMPLETE; otherwise
		// onQueryRingResult closes it on reply.
		if (!refreshRingList()) {
			Message msg = mHandler.obtainMessage(MSG_REFRESH_COMPLETE, Integer.valueOf(0));
			msg.sendToTarget();
		}
	}

	private boolean refreshRingList() {
		boolean result = false;
		
		if (mColumn != null) {
			QueryColumnResRequest request = new QueryColumnResRequest(mColumn.id);
			// The first page is "0"; requestMoreRes asks for getPageIndex()+1 together with the
			// page id from the held result.
			request.setPage("0");
			mRequestQueue.add(RequestBridge.createRequest(request, this));
			result = true;
		}
		
		return result;
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The spinner is closed here only when no page request was queued and none is in flight;
		// an in-flight request's reply closes it instead.
		if (!requestMoreRes() && !mRequestingMore) {
			Message msg = mHandler.obtainMessage(MSG_REFRESH_COMPLETE, Integer.valueOf(0));
			msg.sendToTarget();
		}
	}

	private boolean requestMoreRes() {
		boolean result = false;
		if (!mRequestingMore && mColumn != null && mResult != null && mResult.hasMore()) {
			QueryColumnResRequest request = new QueryColumnResRequest(mColumn.id);
			request.setPage(mResult.getPageIndex() + 1);
			request.setPageId(mResult.getPageId());
			// The negated type id makes the reply arrive under case -243 and lets
			// onQueryRingResult cancel page requests separately from first-page ones.
			request.setRequestTypeId(-request.getRequestTypeId());
			mRequestQueue.add(RequestBridge.createRequest(request, this));
			mRequestingMore = true;
			result = true;
		}
		return result;
	}

	@Override
	public void onClickNotificationPlay() {
		if (mCurPlayRingResItem != null) {
			onClickPlay(mCurPlayIndex, mCurPlayRingResItem);
		}
	}

	@Override
	public void onDownloadRingring(final String url) {

		Runnable r = new Runnable() {

			@Override
			public void run() {

				// A null or blank url only shows the failure toast; otherwise a new download of
				// mDownloadingItem starts if the network is up.
				if (url != null && !"".equals(url.trim())) {

					if (NetworkUtils.isNetworkAvailable(mActivity)) {
						startDownload();
					}

				} else {

					toast("设置失败，请稍后再试");
				}
			}
		};

		mHandler.postEvent(r);
	}

	/*************************************************** 下载铃声 ***************************************************/
	private void startDownload() {
		// With no url for the ring nothing starts, no listener callback follows, and the progress
		// counter is left as it was.
		String strUrl = getDownloadUrl(mDownloadingItem);
		if (null != strUrl) {
			String strTitle = getRingTitle(mDownloadingItem, strUrl);
			mMusicItem = new WebMusicItem();
			mMusicItem.setFileDownloadUrl(strUrl);
			mMusicItem.setFileName(strTitle);
			mWebDownload = new MusicDownloadTask(mMusicItem,
					mActivity, StoragePaths.getInstance().getRingDir(), true);
			mWebDownload.setListener(this);
			mWebDownload.startTask();

			mProgressTick = 0;
		}
	}

	private void stopDownload() {
		if (mWebDownload != null) {
			mWebDownload.cancel();
			mWebDownload = null;
		}
	}

	@Override
	public void onTimeout(CustomProgressDialog dialog, int requestId) {
		super.onTimeout(dialog, requestId);
		switch (requestId) {
		// A first-page timeout is handled like a failed reply, which shows the failure view only
		// if no result is held.
		case 243:
			cancelAllRequest();
			onQueryRingResult(null);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		cancelAllRequest();
	}

	private void initFailedLayout() {
		// A ViewStub can be inflated only once, so the stub reference is dropped and later calls
		// reuse mFailedLayout.
		if (mFailedLayout == null) {
			mFailedLayout = mFailedViewStub.inflate();
			mFailedLayout.setOnClickListener(this);
			mFailedViewStub = null;
		}
	}

	private void showFailedLayout(boolean show) {
		if (show) {
			initFailedLayout();
			mListView.setVisibility(View.GONE);
			mFailedLayout.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			if (mFailedLayout != null) {
				mFailedLayout.setVisibility(View.GONE);
			}
		}
	}

	private void onFailedLayout() {
		if (mResult == null)
			showFailedLayout(true);
	}

	private void onQueryRingResult(QueryColumnResResult result) {
		mListView.onRefreshComplete();
		// An empty ring list counts as a failure, so a successful but empty reply never replaces
		// rows already shown.
		if (result == null || !result.requestSuccess() || result.wks == null || result.wks.isEmpty()) {
			onFailedLayout();
		} else {
			mResult = result;
			// A page reply still in flight belongs to the list just replaced.
			mRequestQueue.cancelAll(Integer.valueOf(-243));
			mRequestingMore = false;
			setAdapter();
			// The player is stopped because the current play index pointed into the replaced list;
			// the new result is then cached under the column id.
			stopPlayer();
			CacheForEverHelper.saveColumnRes(mColumn.id, result);
			setPlayNotifiExitSecPgFlag();
			if (mResult.hasMore()) {
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mListView.n();
			}
		}
	}

	private void onQueryMoreRingResult(QueryColumnResResult result) {
		if (result != null && result.requestSuccess()) {
			// The new page's state is merged into mResult and its rows appended, so hasMore below
			// reflects the page just received; a failed reply with a result shows its description,
			// and a null one shows nothing.
			mResult.merge(result);
			if (result.wks != null) {
				mResult.wks.addAll(result.wks);
			}
			mAdapter.notifyDataSetChanged();
		} else if (result != null) {
			toast(result.getReturnDesc());
		}
		mListView.onRefreshComplete();
		if (mResult.hasMore()) {
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mListView.n();
		}
	}

	@Override
	public void onVolleyResponse(BaseResult response, int requestType, boolean timeout) {
		switch (requestType) {
		case 243:
			// First-page replies also close the wait dialog; a null reply or a timeout goes down
			// the failure path.
			dismissWaitDialog();
			if (response == null || timeout) {
				onQueryRingResult(null);
			} else {
				onQueryRingResult((QueryColumnResResult) response);
			}
			break;
		case -243:
			// Cleared before handling so a failed page can be asked for again by pulling up.
			mRequestingMore = false;
			if (response == null || timeout) {
				onQueryMoreRingResult(null);
			} else {
				onQueryMoreRingResult((QueryColumnResResult) response);
			}
			break;
		default:
			break;
		}
	}

	/*************************************************** implements DownloadListener ***************************************************/

	@Override
	public void onDownloadStarted(WebMusicItem item) {
		Runnable r = new Runnable() {

			@Override
			public void run() {

				if (null != mAdapter) {
					mAdapter.updateDownloadProgress(0, 0);
					mAdapter.setDownloadState(1);

				}
			}
		};

		mHandler.postEvent(r);
	}

	@Override
	public void onProgress(WebMusicItem item) {
		if (item != null && mActivity != null) {
			// Sizes are read on the callback's thread and only applied on the UI thread; a paused
			// download (state 2) ignores late progress so its bar stays put.
			final int curSize = item.getCurrentDownloadingSize();
			final int total = item.getFileLength();
			AppLog.logError("XXXXX", "进度：" + curSize + "/" + total);
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mAdapter != null) {
						if (mAdapter.getDownloadState() == 2) {
							return;
						}
						mAdapter.updateDownloadProgress(curSize, total);
					}
					// Example: after 7 callbacks the tick is 7 % 5 = 2.
					mProgressTick = (mProgressTick + 1) % PROGRESS_STEP;
				}
			});
		}
	}

	@Override
	public void onProgressMax() {
	}

	@Override
	public void onError(final boolean isConnection) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Resets the row to idle; isConnection true shows the busy message, false the
					// network message.
					if (mAdapter != null) {
						mAdapter.updateDownloadProgress(0, 0);
						mAdapter.setDownloadState(0);
					}
					if (isConnection) {
						toast(R.string.system_busy, "ExclusiveMainPageFragment::7");
					} else {
						toast(R.string.network_disable_please_check_it,
								"ExclusiveMainPageFragment::9");
					}
				}
			});
		}
	}

	@Override
	public void onSdcardSpaceError() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mAdapter.updateDownloadProgress(0, 0);
				mAdapter.setDownloadState(0);
				toast(R.string.sd_no_storage_tips, "ExclusiveMainPageFragment::6");
			}
		});
	}

	@Override
	public void onSdcardInvalid() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mAdapter.updateDownloadProgress(0, 0);
				mAdapter.setDownloadState(0);
				toast(R.string.please_check_sd, "ExclusiveMainPageFragment::8");
			}
		});
	}

	@Override
	public void onDownloadCompleted() {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mAdapter.setDownloadState(0);
					// Type 0 only saves the file; where isGn is true it is also added to the media
					// store with a duration clamped to zero or more.
					if (mSetType == 0) {
						if (AppConfig.getInstance(mActivity).isGn()) {
							String mDirectory = StoragePaths.getInstance().getRingDir();
							String mFilepath = mMusicItem.getFileName();
							String mRingPath = mDirectory + mFilepath;
							long duration = FileUtil.getMediaDuration(mRingPath);
							if (duration < 0) {
								duration = 0;
							}

							int ret = RingSetter.addToMediaStore(mActivity, mRingPath, mFilepath, duration,
									false);
							if (1 == ret) {
								AppLog.logError("dev_one", "下载成功后加入金立手机媒体库成功");
							} else {
								AppLog.logError("dev_one", "下载成功后加入金立手机媒体库失败");
							}
						}
						toastAfterDownloadComplete();
					} else {
						String mDirectory = StoragePaths.getInstance().getRingDir();
						String mFilepath = mMusicItem.getFileName();
						String mRingPath = mDirectory + mFilepath;

						File f = new File(mRingPath);
						if (!f.exists() || mIsDownloadQieZi) {
							AppLog.logError("dev_two", "不应该到这里，这是一个BUG");
							return;
						}

						// A result of -1 means no direct set was tried (types 4 and 5 hand off to
						// the contact picker or the dialog), so no toast is shown; 1 shows success
						// and loads the set-ring ad, and any other value shows failure.
						int result = -1;
						if (mSetType == 5) {
							showSetLocRingDialog(mRingPath, mFilepath);
						} else if (mSetType == 1) {
							// Ringtone and notification first try one setter and fall back to the
							// second when it does not return 1; the alarm uses a single call.
							result = RingSetter.trySetRingtone(mActivity, mRingPath, mFilepath,
									getRingItemDuration(mRingPath), false);
							if(1 != result)
							{
								result = RingSetter.setRingtone(mActivity, mRingPath, mFilepath, getRingItemDuration(mRingPath), false);
							}
						} else if (mSetType == 2) {
							result = RingSetter.trySetNotification(mActivity, mRingPath, mFilepath,
									getRingItemDuration(mRingPath), false);
							if (1 != result) {
								result = RingSetter.setNotification(mActivity, mRingPath, mFilepath,
										getRingItemDuration(mRingPath), false);
							}

						} else if (mSetType == 3) {
							result = RingSetter.setAlarm(mActivity, mRingPath, mFilepath,
									getRingItemDuration(mRingPath), false);
						} else if (mSetType == 4) {
							readContact(mRingPath, mFilepath);
						}

						if (result == 1) {
							Toast.makeText(mActivity, "设置成功", Toast.LENGTH_SHORT).show();
							//如果铃声设置成功，则拉取有关设置铃声的广告
							loadSetringAD();
						} else if (result != -1) {
							Toast.makeText(mActivity, "设置失败", Toast.LENGTH_SHORT).show();
						}
					}

				}
			});
		}
	}

	/**
	 * Contacts are fetched through a listener whose result is posted to mHandler; a 30-second wait
	 * dialog runs meanwhile, and onFetchOK dismisses it.
	 */
	private void readContact(final String ringPath, final String ringName) {
		ContactFetcher contactFetcher = new ContactFetcher();
		contactFetcher.fetchContacts(mActivity, false, new ContactFetcher.ContactFetcherListener() {

			@Override
			public void onFetcherContactsComplete(final List<ContactInfo> list) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						onFetchOK(list, ringPath, ringName);
					}
				});
			}

			@Override
			public void onFetcherSingleNubContactsComplete(List<SingleNumContactInfo> list) {
				
			}
		});

		Toast.makeText(mActivity, "正在读取通讯录", Toast.LENGTH_LONG).show();

		// 设置等待时间
		showWaitDialog(true, 30000, -1);
	}

	private void onFetchOK(List<ContactInfo> list, String ringPath, String ringName) {
		dismissWaitDialog();
		if (list == null || list.isEmpty()) {
			Toast.makeText(mActivity, "未获取到联系人", Toast.LENGTH_LONG).show();
		} else {
			Intent intent;
			intent = new Intent(mActivity, SetSpecialRingActivity.class);
			intent.putExtra("name", ringName);
			intent.putExtra("path", ringPath);
			intent.putExtra("contacts", new ContactListHelper(list));
			// An empty or null contact list only shows a toast; otherwise the ring path, its name
			// and the contacts go to the special-ring screen under request code 102.
			startActivityForResult(intent, 102, R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	private long getRingItemDuration(String ringPath) {
		// Example: a stored duration of 0 falls back to reading the file, and a file reading of -1
		// is returned as 0.
		long nDuration = mDownloadingItem != null ? mDownloadingItem.getRingItemDuration() : 0;
		if (nDuration <= 0) {
			nDuration = FileUtil.getMediaDuration(ringPath);
		}
		return nDuration >= 0 ? nDuration : 0;
	}

	private void showSetLocRingDialog(String localPath, String localName) {
		// Needs mDownloadingItem to be set, which onClickDownload does before any download that
		// could reach here.
		mSetLocalRingDlg = new SetLocalRingDialog(mActivity, this, 102, mDownloadingItem,
				mDownloadingItem.getId(), mDownloadingItem.getType(), localPath, localName,
				mHandler, this);
		mSetLocalRingDlg.setListener(new SetLocalRingDialog.SetLocalRingListener() {

			@Override
			public void onSetSuccess(int setType) {
				switch (setType) {
				default:

					break;
				}
			}

			@Override
			public void onSetFailed(int setType) {
				hintSetLocalRingFaild(setType);
			}

			@Override
			public void onCancelSet() {

			}
		});
		mSetLocalRingDlg.show();
	}

	/**
	 * The dialog is reset and hidden for every failure, but only types 1, 3 and 4 show a message.
	 */
	private void hintSetLocalRingFaild(int setType) {
		if (mSetLocalRingDlg != null) {
			mSetLocalRingDlg.resetSetType();
			mSetLocalRingDlg.hide();
		}

		switch (setType) {
		case 1:
			toast(R.string.set_local_ring_failed_tip);
			break;
		case 3:
			toast(R.string.set_local_alarm_failed_tip);
			break;
		case 4:
			toast(R.string.set_local_sms_failed_tip);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The flag is set before the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setPlayNotifiExitSecPgFlag();
		}

		return super.onKeyDown(keyCode, event);
	}

	private class ExclPagePlayDetailData extends BaseBLIVFragment.PlayDetailData {

		public RingResItem mRingItem;

		public ExclPagePlayDetailData(int index, int sec,
				BaseAdapter adapter, RingPlayAtNotificationManager.PlayPosition pos, RingResItem item) {
			super(index, sec, adapter, pos);
			mRingItem = item;
		}
	}
	
	@Override
	protected void onPlayerError(String error){
		super.onPlayerError(error);
		if (mAdapter != null) {
			//清空当前播放的位置
			mAdapter.setPlayingIndex(-1);
		}
	}

	@Override
	protected void onPlayerStopped() {
		super.onPlayerStopped();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlayerStarted(int eventType) {
		// Ads and the play counter are updated only for plays the user started; later starts just
		// refresh the list.
		if (mIsClickPlay) {// 只在点击播放时加载播放广告
			loadPlayringAD();
			RingOptStore.incrementRingPlayIndex();
			mIsClickPlay = false;
		}

		mHandler.postEvent(new Runnable() {
			@Override
			public void run() {
				notifySetColorRingAdapter();
			}
		});
	}

	/**
	 * Scrolls the playing row into view; its list position is the header count plus mCurPlayIndex,
	 * so with one header and index 5 it is position 6.
	 */
	private void scrollListView() {
		ListView listView = (ListView) mListView.getRefreshableView();

		int firstPosition = listView.getFirstVisiblePosition();
		int lastPosition = listView.getLastVisiblePosition();
		int interval = listView.getHeaderViewsCount();
		int height = mListView.getHeight();

		int index = interval + mCurPlayIndex;

		// A visible row whose bottom passes the list height is pinned so its bottom meets the
		// list's bottom; a row below the visible range is placed 124dp above the bottom, and a row
		// above it is left alone.
		if (index >= firstPosition && index <= lastPosition) {
			View v = listView.getChildAt(index - firstPosition);
			float top = v.getY();
			int vHeight = v.getHeight();
			if (top + vHeight > height) {
				listView.setSelectionFromTop(index, height - vHeight);
			}
		} else if (index > lastPosition) {
			listView.setSelectionFromTop(index,
					height - DensityUtils.dipToPixels(124, mActivity));
		}
	}
}
