/*
 * Shows one user's ring works in a pull-to-refresh list and handles playing, paging, deleting,
 * liking and downloading them; the int work type chooses the behaviour (0 made works, 2 downloads,
 * 3 liked rings). getInstance packs the arguments, onCreate reads them, createView wires the
 * views, and switchMakeWork or switchLikeRing show a cached list and then request page 0. Replies
 * reach mRefreshListener or this object's own HttpRequestListener methods, are moved onto
 * mHandler, and update the shared mResult model and the RingItemAdapter built over its items.
 * Removals keep the target position in mRemoveIndex between the ask dialog and the server reply,
 * and likes are changed locally first and reverted if the background request fails.
 */
package com.iflytek.ui.viewentity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.ScreenUtils;
import com.iflytek.config.RingOptStore;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.control.dialog.AskDialog;
import com.iflytek.control.dialog.CustomAskDialog;
import com.iflytek.control.dialog.SetLocalRingDialog;
import com.iflytek.control.dialog.SetOrCannelLikeRingSucessDialog;
import com.iflytek.control.dialog.SetRingtoneSucessDialog;
import com.iflytek.gg.BaseAdProvider;
import com.iflytek.http.MusicDownloadTask;
import com.iflytek.http.WebMusicItem;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.PagedRequest;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.deletedownloadwork.DeleteDownloadWorkRequest;
import com.iflytek.http.protocol.delring.DeleteRingWorkRequest;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querydymlist.BindInfo;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.queryringworks.QueryRingWorksProtocol;
import com.iflytek.http.protocol.queryringworks.RingWorksResult;
import com.iflytek.http.protocol.queryuserlikeringworks.QueryLikeRingWorksRequest;
import com.iflytek.http.protocol.setorcancellike.SetOrCancelLikeRequest;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.playnotification.RingPlayAtNotificationManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.bussness.WorkCategories;
import com.iflytek.ui.fragment.BaseBLIVFragment;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.ui.setring.SetSpecialRingActivity;
import com.iflytek.ui.viewentity.adapter.RingItemAdapter;
import com.iflytek.utility.BackgroundRequestPool;
import com.iflytek.utility.ContactFetcher;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.ContactListHelper;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.FileTypeUtils;
import com.iflytek.utility.FileUtil;
import com.iflytek.utility.NetworkUtils;
import com.iflytek.utility.RingSetter;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.voiceshow.R;

import java.io.File;
import java.util.List;

/**
 * 作品界面，包括制作铃声，喜欢，下载。
 */
public class UserWorkViewEntity extends BaseBLIVFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, SetRingtoneSucessDialog.DialogPlayListener,
        MusicDownloadTask.DownloadListener, HttpRequestListener, RingItemAdapter.ItemListener,
        BackgroundRequestPool.Callback {

	private static final String TAG = "UserWorkViewEntity";
	/**
	 * Message ids handled in handleMessage; MSG_ID_REFRESH_COMPLETE is sent when a pull-up sends
	 * no page request, and MSG_CANCEL_LIKE comes from onActivityResult after a detail page reports
	 * an unlike.
	 */
	private static final int MSG_ID_REFRESH_COMPLETE = 100001;
	private static final int MSGID_LIKE_RING_TOAST = 100002;
	private static final int MSGID_DISMISS_DLG = 100003;
	private static final int MSGID_PLAY_CONTINUALLY_SCROLL = 100004;
	private static final int MSG_CANCEL_LIKE = 100005;

	/**
	 * Bundle keys: getInstance writes the work type, is-me, store-page and bind-info values under
	 * these names and onCreate reads them back.
	 */
	public static final String ARG_WORK_TYPE = "arg_work_type";
	public static final String ARG_IS_ME = "arg_is_me";
	public static final String ARG_BIND_INFO = "arg_bind_info";
	public static final String ARG_RING_SEUTL = "arg_ring_seutl";
	public static final String ARG_IS_STORE_PAGE = "arg_is_store_page";
	/**
	 * Modulus for mProgressTick in onProgress, so the tick runs 0,1,2,3,4 and returns to 0 on the
	 * fifth callback.
	 */
	public static final int PROGRESS_STEP = 5;

	/**
	 * When true, every adapter is built with item style 1 instead of 0, and setColorRing gets
	 * false as its second argument.
	 */
	private boolean mIsStorePage = false;
	private TextView mInfoView;

	private PullToRefreshListView mListView;

	/**
	 * Handles of in-flight requests, kept so they can be cancelled: page-0 refresh, next page, the
	 * request cancelled by cancelFirstReq, and delete or unlike.
	 */
	private AbstractHttpRequest mRefreshHandler;
	private AbstractHttpRequest mMoreHandler;
	private AbstractHttpRequest mRequestHandler;
	private AbstractHttpRequest mReqRemoveHandler;
	/**
	 * mEmptyLayout with mEmptyTV is the "nothing here yet" state; mEmptyVS is inflated lazily into
	 * mEmptyView, the load-error state that retries on tap.
	 */
	private View mEmptyLayout;
	private TextView mEmptyTV;
	private TextView mCreateWorkTV;
	private ViewStub mEmptyVS;
	private View mEmptyView;
	private RingItemAdapter mAdapter;

	/**
	 * 0 requests with QueryRingWorksProtocol, 3 with QueryLikeRingWorksRequest, 2 only supports
	 * deleting downloads; getTitle also handles 1.
	 */
	private int mWorkType;
	private boolean mShowDelete;
	private boolean mShowNickName;
	private boolean mIsMe;
	private BindInfo mBindInfo;
	/**
	 * Current list model; every adapter is built over its mResItems, so removing from that list
	 * removes rows. Null or empty means the empty or error view is shown.
	 */
	private RingWorksResult mResult;
	/**
	 * Position chosen for delete or unlike; written before the request and read in onRemoveOK or
	 * onCancelLikeOK after the reply, so a second removal started before the reply overwrites it.
	 */
	private int mRemoveIndex;

	private SetOrCannelLikeRingSucessDialog mLikeRingResultDlg;
	private int mProgressTick = 0;
	protected ContactFetcher mContactsFetcher;
	private MusicDownloadTask mWebDownload;
	private WebMusicItem mMusicItem;
	/**
	 * When true, onDownloadCompleted shows no set-ring dialog; onClickDownload always resets it to
	 * false.
	 */
	private boolean mIsDownloadQieZi;
	/**
	 * Picks what onDownloadCompleted does: add the file to the media store, or open
	 * SetLocalRingDialog.
	 */
	private boolean mOnlyDownload;
	private SetLocalRingDialog mSetLocalRingDlg;
	/**
	 * Item that startDownload fetches; set by onClickDownload only while the network is connected.
	 */
	private RingResItem mDownloadItem;
	/**
	 * Either -1 or the like drawable; passed to each adapter built here.
	 */
	private int mEnjoyResId = -1;

	/**
	 * Pending like toggle, kept across a login detour so onPhoneLoginSuccess can still call
	 * enjoyRing.
	 */
	private EnjoyDymInfoLabel mEnjoyDymInfoMark;

	private EnjoyDymInfoLabel mShareDymInfoLabel;

	/**
	 * Row opened through onClickComment; read in onActivityResult for request 101 and by
	 * MSG_CANCEL_LIKE.
	 */
	private int mGoToDetailIndex = -1;

	private NotifyNumberListener mNumberListener;
	
	/**
	 * onResume reloads only while this is true and the list is empty, then clears it.
	 */
	private boolean mNeedReqsMake = false;
	
	private BaseAdProvider manager;

	/**
	 * One-shot callback: fired after the first made-works reply (success for type 0, or error for
	 * id 318) and then set to null.
	 */
	private RequestMakeWorkListener mRequestMakeWorkListener;
	private boolean mIsShareringPlaying = false;

	/**
	 * Pairs an item with its adapter, so async results (the background-pool tag, a delayed message
	 * object) can change that item and redraw the right list.
	 */
	private static class EnjoyDymInfoLabel {
		public RingResItem mDymInfo;
		public RingItemAdapter mAdapter;

		public EnjoyDymInfoLabel(RingResItem dymInfo, RingItemAdapter adapter) {
			mDymInfo = dymInfo;
			mAdapter = adapter;
		}
	}

	/**
	 * Null without bind info; requests are then built with a null user id.
	 */
	private String getUserId() {
		return mBindInfo == null ? null : mBindInfo.mId;
	}

	private String getUserType() {
		return mIsMe ? "1" : "2";
	}

	public void setNumberListener(NotifyNumberListener notifyNumberListener) {
		mNumberListener = notifyNumberListener;
	}
	
	public void setRequestMakeWorkListener(RequestMakeWorkListener listener) {
		mRequestMakeWorkListener = listener;
	}
	
	/**
	 * Items are always RingResItem here; any other type throws ClassCastException on the cast.
	 */
	@Override
	protected String formatAudioCacheFileName(Object item) {
		RingResItem work = (RingResItem) item;
		return formatPlayCacheFileByRingItem(work);
	}
	
	@Override
	protected PlayableItem createPlayableItem(Object data, String cacheFileName){
		RingResItem work = (RingResItem) data;
		return createPlayableItemByRingItem(work, cacheFileName);
	}
	
	/**
	 * Treated as the same only when both refer to one object and the second index equals
	 * mCurPlayIndex; index1 is not checked.
	 */
	@Override
	protected boolean isTheSamePlayableItem(PlayableItem item1, PlayableItem item2, int index1, int index2) {
		return item1 == item2 && index2 == mCurPlayIndex;
	}
	
	/**
	 * Clears the adapter's playing highlight so no row shows as playing after a failure.
	 */
	@Override
	protected void onPlayerError(String errorCode){
		super.onPlayerError(errorCode);
		if(null != mAdapter){
			mAdapter.setPlayingIndex(-1);
		}
	}
	
	/**
	 * Only plays started by onClickPlay load the ad and bump the play counter; clearing the flag
	 * keeps later restarts from counting again.
	 */
	@Override
	protected void onPlayerStarted(int eventType){
		if (mIsClickPlay) {
			loadPlayringAD();
			RingOptStore.incrementRingPlayIndex();
			mIsClickPlay = false;
		}
		if(null != mAdapter){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onPlayerStopped(){
		if(null != mAdapter){
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds a new adapter over the result on each success, caches the list by type id, and sets
	 * the pull mode: BOTH lets a pull-up load the next page, PULL_FROM_START allows only refresh.
	 */
	private void onRequestRingWksOK(RingWorksResult result, int requestTypeId) {
		mResult = result;
		// Null or empty result: the list is hidden and the empty layout shown, and mResult is left
		// null or empty so a later error shows the error view.
		if (mResult == null || mResult.isEmpty()) {
			mListView.setVisibility(View.GONE);
			setEmptyViewVisibility(false);
			showEmptyView();
		} else {
			int itemStyle = mIsStorePage ? 1 : 0;
			mAdapter = new RingItemAdapter(mActivity, mResult.mResItems, (ListView) mListView.getRefreshableView(), 
			        mShowDelete, mEnjoyResId, mShowNickName, itemStyle, mIsMe, this);
			mListView.setAdapter(mAdapter);
			mListView.setVisibility(View.VISIBLE);
			mEmptyLayout.setVisibility(View.GONE);
			setEmptyViewVisibility(false);

			// mBindInfo is dereferenced here, so a non-empty result needs bind info.
			String userId = mBindInfo.mId;
			switch (requestTypeId) {
			// Results for 317 are cached with saveUserLoveRingResult and 318 with
			// saveUserMakeResult; other ids are not cached.
			case 317:
				CacheForEverHelper.saveUserLoveRingResult(userId, mResult);
				break;

			case 318:
				CacheForEverHelper.saveUserMakeResult(userId, mResult);
				break;

			default:
				break;
			}

			// Reports the total to the number listener; negative totals are dropped in
			// notifyTotalCount.
			notifyTotalCount(mResult.getTotal());
			if (mResult.hasMore()) {
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
		
		// Runs for work type 0 whether the list came back empty or not; clearing the field makes
		// it fire at most once.
		if (mWorkType == 0 && mRequestMakeWorkListener != null) {
			mRequestMakeWorkListener.onRequestMakeWorkComplete();
			mRequestMakeWorkListener = null;
		}
	}

	/**
	 * Shows the empty layout, hides the error view, and hides the create-work text for every work
	 * type.
	 */
	private void showEmptyView() {
		mEmptyLayout.setVisibility(View.VISIBLE);
		setEmptyViewVisibility(false);
		switch (mWorkType) {
		case 0:
			mCreateWorkTV.setVisibility(View.GONE);
			break;
		case 2:
			mCreateWorkTV.setVisibility(View.GONE);
			break;
		case 3:
		    mCreateWorkTV.setVisibility(View.GONE);
		    break;
		default:
		    mCreateWorkTV.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Returns false when a page request is already running, no more pages exist, or the work type
	 * is not 0 or 3; the caller then ends the pull itself. Example: pageIndex 2 sends page "3"
	 * with the same pageId.
	 */
	protected boolean requestMore() {
		if (mRequestMoreIng) {
			return false;
		}

		if (mResult != null && mResult.hasMore()) {
			int page = mResult.getPageIndex() + 1;
			String pageId = mResult.getPageId();
			PagedRequest handler;
			switch (mWorkType) {
			case 0:
				handler = new QueryRingWorksProtocol(getUserId());
				break;
			case 3:
				handler = new QueryLikeRingWorksRequest(getUserId());
				break;
			default:
				return false;
			}
			handler.setPage(String.valueOf(page));
			handler.setPageId(pageId);
			// Type id -1 marks the reply as a next page: onHttpRequestCompleted sends it to
			// onGetMoreOK and onTimeout cancels it with cancelMoreReq.
			handler.setRequestTypeId(-1);
			String content = handler.getPostContent();
			// Set before sending; cleared in onHttpRequestCompleted, onHttpRequestError, onTimeout
			// and onPause.
			mRequestMoreIng = true;
			// Page replies come to this object's listener methods, not to mRefreshListener.
			mMoreHandler = RequestDispatcher.sendRequestWithContext(handler, this, content, mActivity);
			startTimer(handler.getRequestTypeId(), 0);
			return true;
		}
		return false;
	}

	/**
	 * Page "0" with a null pageId restarts from the first page; any earlier refresh is cancelled
	 * first so only the newest reply reaches mRefreshListener. Unlike refreshLike, it shows a wait
	 * dialog.
	 */
	private void refreshMake() {
		PagedRequest request = new QueryRingWorksProtocol(getUserId());
		request.setPage("0");
		request.setPageId(null);
		String content = request.getPostContent();
		if(mRefreshHandler != null){
			mRefreshHandler.cancel();
		}
		mRefreshHandler = RequestDispatcher.sendRequestWithContext(request, mRefreshListener,
				content, mActivity);
		showWaitDialog(true, 0,
				request.getRequestTypeId());
	}

	/**
	 * Hides the error view and sends the liked-list query with default paging; only a timer is
	 * started, no wait dialog.
	 */
	private void refreshLike() {
		setEmptyViewVisibility(false);
		String userId = getUserId();
		if(mRefreshHandler != null){
			mRefreshHandler.cancel();
		}
		QueryLikeRingWorksRequest request = new QueryLikeRingWorksRequest(userId);
		String content = request.getPostContent();
		mRefreshHandler = RequestDispatcher.sendRequestWithContext(request, mRefreshListener,
				content, mActivity);
		startTimer(request.getRequestTypeId(), 0);
	}

	/**
	 * Stops timer 317 whichever refresh ran (onRefreshMakeResult already stopped its own id) and
	 * ends the pull animation.
	 */
	private void cancelRefresh() {
		if (mRefreshHandler != null) {
			mRefreshHandler.cancel();
			mRefreshHandler = null;
		}
		stopTimer(317);
		mListView.onRefreshComplete();
	}

	/**
	 * Listener used only for page-0 refreshes. Null results go the error way; both paths hop onto
	 * mHandler and only ids 317 and 318 are handled.
	 */
	private HttpRequestListener mRefreshListener = new HttpRequestListener() {

		@SuppressWarnings("synthetic-access")
		@Override
		public void onHttpRequestCompleted(final BaseResult result,
				final int requestTypeId) {
			if (result == null) {
				onHttpRequestError(-1, requestTypeId,
						null);
				return;
			}
			mHandler.postEvent(new Runnable() {

				@Override
				public void run() {
					switch (requestTypeId) {
					case 317:
					case 318:
						onRefreshMakeResult((RingWorksResult) result,
								requestTypeId);
						break;

					default:
						break;
					}
				}
			});
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void onHttpRequestError(int ecode, final int requestTypeId, String msg) {
			mHandler.postEvent(new Runnable() {
				@Override
				public void run() {
					AppLog.logError("workdev", "显示出错图标::1");
					switch (requestTypeId) {
					case 317:
					case 318:
						onRefreshMakeResult(null, requestTypeId);
						break;
					}
				}
			});
		}
	};

	/**
	 * Three outcomes: null keeps the old list and shows the error view only if nothing is listed;
	 * a successful non-empty reply replaces the list; a failed or empty reply drops list, adapter
	 * and mResult and shows the empty text.
	 */
	private void onRefreshMakeResult(RingWorksResult result, int typeId) {
		stopTimer(typeId);
		if (result == null) {
			if (mResult == null || mResult.isEmpty()) {
				setEmptyViewVisibility(true);
			}
			cancelRefresh();
		} else if (result.requestSuccess() && !result.isEmpty()) {
			mResult = result;
			mListView.setVisibility(View.VISIBLE);
			mEmptyLayout.setVisibility(View.GONE);
			setEmptyViewVisibility(false);
			// onRequestRingWksOK rebuilds the adapter and writes the cache; pull mode is set again
			// below from mResult.
			onRequestRingWksOK(mResult, typeId);
			cancelRefresh();
			
			/**首先停播*/
			stopPlayer();

			//如果播放界面当前显示的就是自制铃声则设置始离开标志
			if (mCurNotificationRingItem != null 
					&& String.valueOf(mWorkType).equals(mCurNotificationRingItem.workTypeId)) {
				setPlayNotifiExitSecPgFlag();	
			}
			if (mResult.hasMore()) {
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} else {
			setEmptyText();
			showEmptyView();
			mListView.setVisibility(View.GONE);
			mResult = null;
			mAdapter = null;
			mListView.setAdapter(null);
			cancelRefresh();
			//如果播放界面当前显示的就是自制铃声则设置始离开标志
			if (mCurNotificationRingItem != null 
			        && String.valueOf(mWorkType).equals(mCurNotificationRingItem.workTypeId)) {
				setPlayNotifiExitSecPgFlag();	
			}
		}
	}

	private void cancelMoreReq() {
		if(mMoreHandler != null){
			mMoreHandler.cancel();
			mMoreHandler = null;
		}
	}

	/**
	 * An empty page only toasts and ends the pull. With no list yet, the page becomes the list;
	 * otherwise it is merged into mResult and the existing adapter is only notified, not rebuilt.
	 */
	private void onGetMoreOK(RingWorksResult result) {
		if (result.isEmpty()) {
			toast(R.string.network_exception_retry_later);
			mListView.onRefreshComplete();
			return;
		}

		if (mResult == null || mResult.isEmpty()) {
			mResult = result;
			if (mResult == null || mResult.isEmpty()) {
				int style = mIsStorePage ? 1 : 0;
				mAdapter = new RingItemAdapter(mActivity, null, (ListView) mListView.getRefreshableView(), 
				        mShowDelete, mEnjoyResId, mShowNickName, style, mIsMe, this);
				mListView.setVisibility(View.GONE);
				showEmptyView();
			} else {
				int style = mIsStorePage ? 1 : 0;
				mAdapter = new RingItemAdapter(mActivity, mResult.mResItems, (ListView) mListView.getRefreshableView(), 
				        mShowDelete, mEnjoyResId, mShowNickName, style, mIsMe, this);
				mListView.setVisibility(View.VISIBLE);
				mEmptyLayout.setVisibility(View.GONE);
				setEmptyViewVisibility(false);
			}
			setEmptyText();
			mListView.setAdapter(mAdapter);
		} else {
			mResult.mergeInfo(result);
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}
		refreshTitle();
		mListView.onRefreshComplete();
		if (mResult != null && mResult.hasMore()) {
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * Factory; arguments go through setArguments so onCreate can read them, including after the
	 * system recreates the page.
	 */
	public static UserWorkViewEntity getInstance(int workType, boolean isMe, boolean isStorePage, BindInfo bindInfo, String locType) {
		UserWorkViewEntity entity = new UserWorkViewEntity();
		Bundle args = new Bundle();
		args.putInt(ARG_WORK_TYPE, workType);
		args.putBoolean(ARG_IS_ME, isMe);
		args.putBoolean(ARG_IS_STORE_PAGE, isStorePage);
		args.putSerializable(ARG_BIND_INFO, bindInfo);
		args.putString("tag_loc", locType);
		entity.setArguments(args);
		return entity;
	}

	/**
	 * Needs arguments set by getInstance; without them getArguments returns null and the reads
	 * below throw.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		mWorkType = bundle.getInt(ARG_WORK_TYPE);
		mIsMe = bundle.getBoolean(ARG_IS_ME);
		mIsStorePage = bundle.getBoolean(ARG_IS_STORE_PAGE);
		mBindInfo = (BindInfo) bundle.getSerializable(ARG_BIND_INFO);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both the empty layout and the error view start hidden; the list decides later which one
		// shows.
		View rootView = inflater.inflate(R.layout.work_layout, null);
		mInfoView = (TextView) rootView.findViewById(R.id.work_statistic);
		mInfoView.setVisibility(View.GONE);
		mEmptyVS = (ViewStub) rootView.findViewById(R.id.view_stub);
		mEmptyLayout = rootView.findViewById(R.id.empty_layout);
		mEmptyTV = (TextView) rootView.findViewById(R.id.empty_tip_text);
		mCreateWorkTV = (TextView) rootView.findViewById(R.id.create_work_textview);
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.base_pulllist);
		mListView.setHeaderDefaultSize(DensityUtils.dipToPixels(50f, mActivity));
		((ListView) mListView.getRefreshableView()).setFastScrollEnabled(false);
		mListView.setOnRefreshListener(this);

		mEmptyLayout.setVisibility(View.GONE);
		setEmptyViewVisibility(false);

		mEmptyLayout.setOnClickListener(this);

		// Delete is shown only on the user's own lists of types 0, 2 and 3.
		if (mWorkType == 2 || mWorkType == 0
        || mWorkType == 3) {
			mShowDelete =  mIsMe;
		} else {
			mShowDelete = false;
		}
		
		// The user's own liked list shows the like icon in place of delete; onClickDelete sends
		// type 3 to onClickLike anyway.
		if(mWorkType == 3 && mIsMe){
			mEnjoyResId = R.drawable.like_true;
			mShowDelete = false;
		}else{
			mEnjoyResId = -1;
		}

		if (mWorkType == 0) {
			mShowNickName = true;
		} else {
			mShowNickName = true;
		}

		setEmptyText();
		return rootView;
	}

	/**
	 * Makes the list visible; if nothing is loaded yet, it shows the cached made-works list with
	 * the refresh indicator and then requests page 0. A loaded list is not refetched, but the
	 * session id is set on every call.
	 */
	public void switchMakeWork() {
		mEmptyLayout.setVisibility(View.GONE);
		setEmptyViewVisibility(false);
		mListView.setVisibility(View.VISIBLE);
		if (mResult == null || mResult.isEmpty()) {
			if (mBindInfo != null) {
				mResult = CacheForEverHelper.loadUserMakeResult(mBindInfo.mId);
				mListView.setRefreshing();
			}
			if (mResult != null) {
				int style = mIsStorePage ? 1 : 0;
				mAdapter = new RingItemAdapter(mActivity, mResult.mResItems, (ListView) mListView.getRefreshableView(), 
				        mShowDelete, mEnjoyResId, mShowNickName, style, mIsMe, this);
				mListView.setAdapter(mAdapter);
			}
			if (mResult != null && mResult.hasMore()) {
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			refreshMake();
		}
		MyApplication.getInstance().setSessionId(WorkCategories.userWorkCategory());
	}

	/**
	 * Same flow for the liked list, except that mBindInfo is dereferenced without a check, so bind
	 * info is required here.
	 */
	public void switchLikeRing() {
		mEmptyLayout.setVisibility(View.GONE);
		setEmptyViewVisibility(false);
		mListView.setVisibility(View.VISIBLE);
		if (mResult == null || mResult.isEmpty()) {
			mResult = CacheForEverHelper.loadUserLoveRingResult(mBindInfo.mId);
			if (mResult != null) {
				int style = mIsStorePage ? 1 : 0;
				mAdapter = new RingItemAdapter(mActivity, mResult.mResItems, (ListView) mListView.getRefreshableView(), 
				        mShowDelete, mEnjoyResId, mShowNickName, style, mIsMe, this);
				mListView.setAdapter(mAdapter);
			}
			mListView.setRefreshing();
			if (mResult != null && mResult.hasMore()) {
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			refreshLike();
		}
		MyApplication.getInstance().setSessionId(WorkCategories.loveWorkCategory());
	}

	/**
	 * Work types other than 0, 2 and 3 leave the current text unchanged.
	 */
	private void setEmptyText() {
		switch (mWorkType) {
		case 0:
			if (mIsMe) {
				mEmptyTV.setText("你还没有创作过铃声呢…");
			} else {
				mEmptyTV.setText("Ta还没有创作过铃声呢");
			}
			break;
		case 2:
			mEmptyTV.setText("你还没有下载过铃声呢");
			break;
		case 3:
			if (mIsMe) {
				mEmptyTV.setText("你收藏的铃声会在这里");
			} else {
				mEmptyTV.setText("Ta还没有收藏的铃声呢");
			}
			break;
		}
	}

	/**
	 * Returns null for work types without a title.
	 */
	@Override
	public CharSequence getTitle() {
		String title = null;
		switch (mWorkType) {
		case 0:
			title = mIsMe ? "自制铃声" : "TA的作品";
			break;
		case 2:
			title = "我下载的";
			break;
		case 3:
			title = getString(R.string.mypage_store_ring);
			break;
		case 1:
			title = mIsMe ? "我的分享" : "TA的分享";
			break;
		}
		return title;
	}

	private void cancelRemoveReq() {
		if (mReqRemoveHandler != null) {
			mReqRemoveHandler.cancel();
			mReqRemoveHandler = null;
		}
	}

	/**
	 * Deletes local copies of the item at mRemoveIndex, so it must run before onRemoveOK takes
	 * that item off the list. A missing file is not an error, and the second toast is skipped when
	 * the first delete already failed.
	 */
	private void doRemoveFile() {
		RingResItem ring = mResult.getItem(mRemoveIndex);
		boolean failed = false;
		if (ring != null) {
			if (NetworkUtils.isSdcardAvailable(mActivity, false)) {
				File file = new File(getRingPath(ring, ring.getAudioUrl()));
				if (file.exists() && !file.delete()) {
					toast("删除文件失败!");
					failed = true;
				}
				if (StringUtils.isNotEmpty(ring.getAACUrl())) {
					file = new File(getRingPath(ring, ring.getAACUrl()));
					if (file.exists() && !file.delete() && !failed) {
						toast("删除文件失败!");
					}
				}
			} else {
				toast("SD卡正忙或者被卸载，删除文件失败!");
			}
		}
	}

	/**
	 * Keeps the play index on the same item: removing the playing row stops playback; removing an
	 * earlier row shifts it down, e.g. playing 5, removing 2 gives 4.
	 */
	private void onRemoveOK() {
		dismissWaitDialog();

		if (mRemoveIndex == mCurPlayIndex) {
			// 如果被移除的项正在播放，强制停止播放
			mCurPlayIndex = -1;
			stopPlayer();
			setPlayNotifiExitSecPgFlag();
		} else if (mCurPlayIndex > mRemoveIndex) {
			mCurPlayIndex--;
		}

		if (mResult != null) {
			if (mResult.mResItems != null) {
				// get throws if mRemoveIndex is outside the list.
				mResult.mResItems.remove(mResult.mResItems
						.get(mRemoveIndex));
			}

			mResult.decreaseTotal();
			notifyTotalCount(mResult.getTotal());
			if (mAdapter != null) {
				mAdapter.setPlayingIndex(mCurPlayIndex);
				mAdapter.notifyDataSetChanged();
			}
			// An emptied made-works list clears its cache, and switchMakeWork then fetches again
			// because mResult is empty.
			if (mResult.isEmpty() && mWorkType == 0) {
			    /**清除制作的缓存*/
				CacheForEverHelper.removeUserMakeResult(mBindInfo.mId);
				switchMakeWork();
			}
		}
	}
    
	/**
	 * Same play-index fix as onRemoveOK. The size check matters because MSG_CANCEL_LIKE also
	 * arrives here with mGoToDetailIndex; mResult and its item list must be non-null.
	 */
	private void onCancelLikeOK() {
	    dismissWaitDialog();

	    if (mRemoveIndex == mCurPlayIndex) {
	        mCurPlayIndex = -1;
	        stopPlayer();
	        setPlayNotifiExitSecPgFlag();
	    } else if (mCurPlayIndex > mRemoveIndex) {
	        mCurPlayIndex--;
	    }

	    if (mRemoveIndex < mResult.mResItems.size()) {

	        mResult.mResItems.remove(mResult.mResItems
	                .get(mRemoveIndex));

	        mResult.decreaseTotal();
	        notifyTotalCount(mResult.getTotal());
	        if (mAdapter != null) {
	            mAdapter.setPlayingIndex(mCurPlayIndex);
	            mAdapter.notifyDataSetChanged();
	        }
	        
	        boolean isListEmpty = mResult == null || mResult.isEmpty();
	        
	        // An emptied liked list drops its cache and reloads through switchLikeRing.
	        if (isListEmpty) {
	            CacheForEverHelper.removeUserLoveRingResult(mBindInfo.mId);
	            switchLikeRing();
	        }
	    }
	}

	/**
	 * Clears the page flag before posting, then routes by type id on mHandler. Successes: -1 to
	 * onGetMoreOK, 140 and 168 to onRemoveOK, 149 deletes files first, 133 to onCancelLikeOK, 317
	 * and 318 to onRequestRingWksOK. Failures toast, except 317 and 318.
	 */
	@Override
	public void onHttpRequestCompleted(final BaseResult result,
			final int requestTypeId) {
		mRequestMoreIng = false;
		if (result == null) {
			onHttpRequestError(-1, requestTypeId, null);
			return;
		}
		mHandler.postEvent(new Runnable() {
			@Override
			public void run() {
				stopTimer(requestTypeId);
				dismissWaitDialog();

				if (result.requestSuccess()) {
					switch (requestTypeId) {
					case -1:
						onGetMoreOK((RingWorksResult) result);
						break;
					case 140:
						onRemoveOK();
						break;
					case 168:
					    onRemoveOK();
						break;
					case 317:
					case 318:
						onRequestRingWksOK((RingWorksResult) result, requestTypeId);
						break;
					case 133:
						onCancelLikeOK();
						break;
					case 149:
                        // Files go first because onRemoveOK removes the item doRemoveFile reads at
                        // mRemoveIndex.
                        doRemoveFile();
                        onRemoveOK();
                        break;
				    default:
						break;
					}
				} else {
					switch (requestTypeId) {
					case -1:
						toast(result.getReturnDesc());
						mListView.onRefreshComplete();
						break;
					case 317:
					    // Failed list replies still go to onRequestRingWksOK, which shows the
					    // empty view when the result holds no items.
					    onRequestRingWksOK((RingWorksResult) result, requestTypeId);
					    break;
					case 318:
					    onRequestRingWksOK((RingWorksResult) result, requestTypeId);
					    break;
					default:
						toast(result.getReturnDesc());
						break;
					}
				}
			}
		});
	}

	/**
	 * Shows the error view only when nothing is listed. Id 318 still fires the made-works listener
	 * so its caller is not left waiting; -1 and 317 stay silent and other ids toast.
	 */
	@Override
	public void onHttpRequestError(final int errorType, final int requestTypeId, final String responseMsg) {
		mRequestMoreIng = false;
		mHandler.postEvent(new Runnable() {
			@Override
			public void run() {
				if (mResult == null || mResult.isEmpty()) {
					setEmptyViewVisibility(true);
				}
				AppLog.logError("workdev", "显示出错图标::2");
				stopTimer(requestTypeId);
				dismissWaitDialog();
				switch (requestTypeId) {
				case -1:
					break;
				case 317:
					
					break;
				case 318:
					if (mRequestMakeWorkListener != null) {
						mRequestMakeWorkListener.onRequestMakeWorkComplete();
						mRequestMakeWorkListener = null;
					}
					break;
				default:
					toast(R.string.network_exception_retry_later, "UserWorkViewEntity::2");
					break;
				}
			}
		});
	}

	/**
	 * Ends the pull and cancels the request by id: removal ids use cancelRemoveReq, 147 and 318
	 * cancel both the first and refresh requests, and unknown ids cancel the first request. The
	 * timeout toast always shows.
	 */
	@Override
	public void onTimeout(CustomProgressDialog dialog, int cancelMsgId) {
		mRequestMoreIng = false;
		if (mListView != null) {
			mListView.onRefreshComplete();
		}
		super.onTimeout(dialog, cancelMsgId);
		switch (cancelMsgId) {
		case -1:
			cancelMoreReq();
			break;
		case 149:
		case 140:
		case 168:
		case 133:
		    cancelRemoveReq();
		    break;
		case 147:
		case 318:
			cancelFirstReq();
		    cancelRefresh();
		    break;
		case 317:
			cancelRefresh();
			break;
		default:
			cancelFirstReq();
			break;
		}
		toast(R.string.network_timeout, "UserWorkViewEntity::3, id=" + cancelMsgId);
	}

	public void cancelFirstReq() {
		if (mRequestHandler != null) {
			mRequestHandler.cancel();
			mRequestHandler = null;
		}
	}

	/**
	 * Runs when a progress dialog is dismissed by the user; cancels any contact fetch, then uses
	 * the dialog id to pick which request to cancel.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		ContactFetcher contactsFetcher = mContactsFetcher;
		if (contactsFetcher != null) {
			contactsFetcher.cancel();
			mContactsFetcher = null;
		}
		if (dialog != null && dialog instanceof CustomProgressDialog) {
			CustomProgressDialog progress = (CustomProgressDialog) dialog;
			switch (progress.getDialogId()) {
			case 140:
			case 168:
			case 133:
			case 149:
				cancelRemoveReq();
				break;
			case 131:
			case 147:
			    cancelFirstReq();
				break;
			}
		}
	}

	/**
	 * Cancels all four request handles so no reply is handled after destroy, then sets the
	 * notification exit flag.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRefreshHandler != null) {
			mRefreshHandler.cancel();
			mRefreshHandler = null;
		}
		cancelFirstReq();
		cancelMoreReq();
		cancelRemoveReq();
		setPlayNotifiExitSecPgFlag();
	}

	/**
	 * Reload only when requested and nothing is listed; clearing the flag first keeps it to one
	 * reload.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mNeedReqsMake && (mResult == null || mResult.isEmpty())) {
			mNeedReqsMake = false;
			setEmptyViewVisibility(false);
			switch (mWorkType) {
				case 0:			
						switchMakeWork();
					break;
				case 3:	
						switchLikeRing();
					break;
			}
		}
	}

	/**
	 * Stops the download and resets the adapter's download state to 0, cancels any page request
	 * and stops all timers; refresh requests keep running.
	 */
	@Override
	public void onPause() {
		super.onPause();
	    mRequestMoreIng = false;
	    stopDownload();
		if(mAdapter != null){
			mAdapter.setDownloadState(0);
		}
		cancelMoreReq();
		mListView.onRefreshComplete();
		stopAllTimer();
	}

	// **************** 播放下载处理 *******************
	@Override
	public void onDownloadRingring(final String item) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (item == null || "".equals(item.trim())) {
					toast("设置失败，请稍后再试");
					return;
				}
				if (NetworkUtils.isNetworkConnected(mActivity)) {
					startDownload();
					if (mAdapter != null) {
					    mAdapter.markDownloadStarted();
					}
				}
			}
		});
	}

	/**
	 * State 1 means running: onClickDownloadCtrl switches 1 to 2 (stopped) and otherwise back to
	 * 1, and 0 is the reset state.
	 */
	@Override
	public void onDownloadStarted(WebMusicItem musicItem) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAdapter != null) {
					mAdapter.updateProgress(0, 0);
					mAdapter.setDownloadState(1);
				}
			}
		});
	}

	/**
	 * Does nothing without a download item or URL. The file name stored in mMusicItem is later
	 * read by onDownloadCompleted and jumpToSetSpecialActivity to rebuild the path.
	 */
	private void startDownload() {
		RingResItem item = mDownloadItem;
		if (item != null) {
			String url = getDownloadUrl(item);
			if (url == null) {
				return;
			}
			String fileTitle = getRingTitle(item, url);
			mMusicItem = new WebMusicItem();
			mMusicItem.setFileDownloadUrl(url);
			mMusicItem.setFileName(fileTitle);
			// This object listens, so progress, completion and error callbacks come back here.
			mWebDownload = new MusicDownloadTask(mMusicItem, mActivity, StoragePaths.getInstance().getRingDir(), true);
			mWebDownload.setListener(this);
			mWebDownload.startTask();
			mProgressTick = 0;
		}
	}

	/**
	 * Only on the user's own lists with a loaded result and bind info; type 3 reuses the unlike
	 * flow.
	 */
	@Override
	public void onClickDelete(int position, RingResItem item) {
		if (mIsMe && mResult != null && mBindInfo != null) {
			switch (mWorkType) {
			case 0:
				onAskDeleteMake(position, item);
				break;
			case 2:
				onAskDeleteDownload(position, item);
				break;
			case 3:
			    onClickLike(position, item);
				break;
			}
		}
	}

	/**
	 * The index is recorded when asked, but the request goes out only on OK; its reply is routed
	 * through onHttpRequestCompleted by type id.
	 */
	private void onAskDeleteMake(int position, final RingResItem item) {
		mRemoveIndex = position;
		final String userId = mBindInfo.mId;
		CustomAskDialog removeWorkDlg = new CustomAskDialog(mActivity,
				"确定要删除吗？", null, false);
		removeWorkDlg.setListener(new CustomAskDialog.OnAskDlgListener() {

			@Override
			public void onClickOk() {
				DeleteRingWorkRequest request = new DeleteRingWorkRequest(
						item.getId(), item.getType(), userId);
				String content = request.getPostContent();
				mReqRemoveHandler = RequestDispatcher.sendRequestWithContext(
						request, UserWorkViewEntity.this, content, mActivity);
				showWaitDialog(true, 0,
						request.getRequestTypeId());
			}

			@Override
			public void onClickCancel() {
			}
		});
		removeWorkDlg.show();
	}

	/**
	 * Same ask-then-send flow for a downloaded item, with its own request type.
	 */
	private void onAskDeleteDownload(int position, final RingResItem item) {
		mRemoveIndex = position;
		final String userId = mBindInfo.mId;
		AskDialog removeDownloadDlg = new AskDialog(mActivity, "确定要删除吗?",
				"同时删除本地文件");
		removeDownloadDlg
				.setListener(new AskDialog.OnAskDialogClickListener() {

					@Override
					public void onAskDialogConfirm() {
						DeleteDownloadWorkRequest request = new DeleteDownloadWorkRequest(
								userId, item.getId());
						String content = request.getPostContent();
						mReqRemoveHandler = RequestDispatcher
								.sendRequestWithContext(request,
										UserWorkViewEntity.this, content,
										mActivity);
						showWaitDialog(true, 0,
								request.getRequestTypeId());
					}

					@Override
					public void onAskDialogCancel() {
					}
				});
		removeDownloadDlg.show();
	}

	/**
	 * Toggles between stopped (2) and running (1); mAdapter must be non-null.
	 */
	@Override
	public void onClickDownloadCtrl(int position, final RingResItem item) {
		if (mAdapter.getDownloadState() == 1) {
			stopDownload();
			mAdapter.setDownloadState(2);
		} else {
			startDownload();
			mAdapter.setDownloadState(1);
		}
	}

	/**
	 * 打开联系人列表选择
	 */
	private void jumpToSetSpecialActivity(final List<ContactInfo> contacts) {
		// Path is the ring directory plus the last downloaded file name, e.g. "x.mp3" gives
		// ringDir + "x.mp3"; mMusicItem must come from an earlier startDownload.
		String filename = mMusicItem.getFileName();
		String path = StoragePaths.getInstance().getRingDir() + filename;
		String name = FileTypeUtils.getBaseName(path);
		Intent intent = new Intent(mActivity, SetSpecialRingActivity.class);
		ContactListHelper list = new ContactListHelper(contacts);
		intent.putExtra("contacts", list);
		intent.putExtra("name", name);
		intent.putExtra("path", path);
		startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
		if (mAdapter != null) {
			mAdapter.setDownloadState(0);
		}
	}

	private void stopDownload() {
		if (mWebDownload != null) {
			mWebDownload.cancel();
			mWebDownload = null;
		}
	}
	
	/**
	 * Values are read on the download thread and applied on the UI thread; updates are skipped in
	 * state 2 so a late callback after a user stop does not move the bar. mAdapter must be
	 * non-null.
	 */
	@Override
	public void onProgress(WebMusicItem item) {
		if (item != null && mActivity != null) {
			final int curSize = item.getCurrentDownloadingSize();
			final int total = item.getFileLength();
			AppLog.logError("XXXXX", "进度：" + curSize + "/" + total);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mAdapter.getDownloadState() != 2) {
						mAdapter.updateProgress(curSize, total);
						mProgressTick = (mProgressTick + 1) % PROGRESS_STEP;
					}
				}
			});
		}
	}

	@Override
	public void onProgressMax() {
	}

	/**
	 * Resets the download state, then either adds the file to the media store (a negative size is
	 * clamped to 0 and return value 1 is logged as success) or opens SetLocalRingDialog with the
	 * 102 that onActivityResult checks.
	 */
	@Override
	public void onDownloadCompleted() {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mMusicItem != null) {
						mAdapter.setDownloadState(0);
						if (mOnlyDownload) { // 只是下载
							String filename = mMusicItem.getFileName();
							String path = StoragePaths.getInstance().getRingDir() + filename;
							long fileSize = FileUtil.getFileSize(path);
							if (fileSize < 0) {
								fileSize = 0;
							}
							int resId = RingSetter.addToMediaStore(mActivity, path, filename, fileSize, false);
							if (1 == resId) {
								AppLog.logError("mediadev","下载成功后加入金立手机媒体库成功");
							} else {
								AppLog.logError("mediadev","下载成功后加入金立手机媒体库失败");
							}
							toastAfterDownloadComplete();
						} else { // 下载设置彩铃，需要弹出彩铃设置对话框
							String filename = mMusicItem.getFileName();
							String path = StoragePaths.getInstance().getRingDir()+ filename;
							File file = new File(path);
							if (file.exists()) {
								if (!mIsDownloadQieZi) {
									mSetLocalRingDlg = new SetLocalRingDialog(
											mActivity, UserWorkViewEntity.this,
											102, null,
											mDownloadItem.getId(),
											mDownloadItem.getType(), path,
											filename, mHandler, UserWorkViewEntity.this);
									mSetLocalRingDlg.show();
								}
							} else {
								AppLog.logError("downdev", "不应该到这里，这是一个BUG");
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Clears progress and download state, then asks the user to check the SD card.
	 */
	@Override
	public void onSdcardInvalid() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.updateProgress(0, 0);
				mAdapter.setDownloadState(0);
				toast(R.string.please_check_sd, "UserWorkViewEntity::7");
			}
		});
	}

	/**
	 * Clears progress and download state, then reports missing storage space.
	 */
	@Override
	public void onSdcardSpaceError() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.updateProgress(0, 0);
				mAdapter.setDownloadState(0);
				toast(R.string.sd_no_storage_tips, "UserWorkViewEntity::5");
			}
		});
	}

	/**
	 * Connection errors toast; other errors show the error view.
	 */
	@Override
	public void onError(boolean isConnectError) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.updateProgress(0, 0);
				mAdapter.setDownloadState(0);
				
				if (isConnectError) {
					toast(R.string.system_busy, "UserWorkViewEntity::6");
				} else {
					setEmptyViewVisibility(true);
				}
			}
		});
	}

	// **************** 其它事件处理 *******************
	@Override
	public void onClick(View v) {
		if (v == mEmptyLayout) {
		} else if (v == mEmptyView) {
			setEmptyViewVisibility(false);
			switch (mWorkType) {
				case 0:
					switchMakeWork();
					break;
				case 3:
					switchLikeRing();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results only toast for request 102 with result code 1.
		if (resultCode != Activity.RESULT_OK) {
			if (requestCode == 102 && resultCode == 1) {
				toast("对不起，由于某种原因设置联系人来电失败了");
			}
			return;
		}

		// Request 101 brings back the detail page's like state for row mGoToDetailIndex.
		if (requestCode == 300 && mIsMe) {
			mActivity.finish();
		} else if(requestCode == 101 && data != null) {
		    //喜欢状态
	        int finalIsEnjoy = data.getIntExtra("like", -1);
	        boolean isLike = data.getBooleanExtra("islike", false);  
	        
	        //独立于播放器的其他页面，在发生改变时及时更新
	        if (finalIsEnjoy != -1) {
	            if (mGoToDetailIndex >= 0) {
	                // On the user's own liked list an unlike removes the row, 100 ms later via
	                // MSG_CANCEL_LIKE; on other lists only mIsLike on that row changes.
	                if(mWorkType == 3 && mIsMe) {
	                    if (!isLike) {
	                        mHandler.sendEmptyMessageDelayed(MSG_CANCEL_LIKE, 100);
	                    }
	                }else if (mResult != null && mResult.mResItems != null 
	                        && mGoToDetailIndex >= 0 
	                        && mGoToDetailIndex < mResult.mResItems.size()) {
	                    mResult.mResItems.get(mGoToDetailIndex).mIsLike = isLike;
	                    
	                    if (mAdapter != null) {
	                        mAdapter.notifyDataSetChanged();
	                    }
	                }
	            }
	        }
	        // Syncs playback with the detail page: its index is adopted when the player's item
	        // differs, and the player's item only while it is playing the notification's current
	        // item.
	        PlayState state = getPlayer().getState();
	        PlayableItem playItem = getPlayer().getCurrentItem();
	        if(mCurPlayDetailData != null) {
	            UserWorkPlayDetailData work = (UserWorkPlayDetailData) mCurPlayDetailData;
	            mCurNotificationRingItem = work.mPlayNotiItem;
	            if (playItem != mCurPlayItem || mCurPlayItem == null) {
	                mCurPlayIndex = work.mCurPlayIndex;
	                if (state == PlayState.PLAYING && RingPlayAtNotificationManager.getInstance().isCurrentItem(mCurNotificationRingItem)) {
	                	mCurPlayItem = playItem;
	                	if (mAdapter != null) {
	                    	mAdapter.setPlayableItem(playItem);
		                    mAdapter.setPlayingIndex(mCurPlayIndex);
		                    mAdapter.notifyDataSetChanged();
	                	}
	                }
	            }
	            //定位数据，保证通知栏有数据可操作
	           RingPlayAtNotificationManager.getInstance().setCurrentItem(mCurNotificationRingItem);
	        }
		} else if (requestCode == 102 && data != null) {
			if (mSetLocalRingDlg != null) {
				Bundle bundle = data.getBundleExtra("extra_intent_name");
				ContactInfo contact = (ContactInfo) bundle.getSerializable("extra_bundle_name");
				if(contact != null){
					mSetLocalRingDlg.onSelectedSpecialUser(contact);
					mSetLocalRingDlg.hide();
				}
			} else {
				toast("设置成功");
			}
		}
	}

	@Override
	protected void handleOtherCommand(int cmdId) {
		super.handleOtherCommand(cmdId);
		switch (cmdId) {
		// Command 13 starts sharing.
		case 13:
		    share();
        break;
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MSGID_LIKE_RING_TOAST:
			likeRingOk(msg.obj);
			break;
		case MSGID_DISMISS_DLG:
			if (mLikeRingResultDlg != null && mLikeRingResultDlg.isShowing()) {
				mLikeRingResultDlg.dismiss();
			}
			break;
		case MSG_ID_REFRESH_COMPLETE:
			mListView.onRefreshComplete();
			toast(R.string.toast_no_more, "");
			break;
		case MSG_CANCEL_LIKE:
		    mRemoveIndex = mGoToDetailIndex;
		    onCancelLikeOK();
		    break;
		}
	}

	/**
	 * Shows the like dialog with the item's current state, reusing one dialog, and dismisses it
	 * after 1 s with MSGID_DISMISS_DLG.
	 */
	private void likeRingOk(Object obj) {

		if (obj == null) {
			return;
		}

		EnjoyDymInfoLabel info = (EnjoyDymInfoLabel) obj;
		if (info == null || info.mDymInfo == null) {
			return;
		}
		boolean isEnjoy = info.mDymInfo.isLike();
		if (mLikeRingResultDlg == null) {
			mLikeRingResultDlg = new SetOrCannelLikeRingSucessDialog(mActivity, isEnjoy);
		} else {
			mLikeRingResultDlg.updateLikeStatus(isEnjoy);
		}
		mLikeRingResultDlg.show();
		mHandler.sendEmptyMessageDelayed(MSGID_DISMISS_DLG, 1 * 1000);
	}

	// **************** 播放事件处理 *******************
	@Override
	public void onClickPlay(int position, final RingResItem item) {
		mIsClickPlay = true;
		int action = playOrStop(item, position);
		mCurPlayRingResItem = item;
		if (action == 1 && mAdapter != null) {
			int openIndex = mAdapter.getOpenIndex();
			mAdapter.setPlayingIndex(mCurPlayIndex);
			mAdapter.setPlayableItem(mCurPlayItem);
			if (openIndex != mCurPlayIndex) {
				stopDownload();
				mAdapter.setDownloadState(0);
			}
		}
	}
	
	/**
	 * Replays the last clicked item at the current play index.
	 */
	@Override
	public void onClickNotificationPlay() {
		if (null != mCurPlayRingResItem) {
			onClickPlay(mCurPlayIndex, mCurPlayRingResItem);
		}
	}

    public void onClickRingItem(int position, final RingResItem item) {
        if (item != null) {
    		onClickPlay(position, item);
        }
    }

	/**
	 * On the user's own liked list this confirms and sends an unlike request, with the reply going
	 * through onHttpRequestCompleted. Elsewhere the toggle is kept in mEnjoyDymInfoMark; without a
	 * login loginWithCaller(14, -1) is called and onPhoneLoginSuccess resumes it.
	 */
	@Override
	public void onClickLike(final int position, final RingResItem item) {
	    if(mWorkType == 3 && mIsMe){
	        final String userId = getUserId();
	        if (mResult != null && userId != null) {
	            CustomAskDialog removeWorkDlg = new CustomAskDialog(mActivity,
	                    "你确定要取消收藏吗？", null, false);
	            removeWorkDlg.setListener(new CustomAskDialog.OnAskDlgListener() {
	                @Override
	                public void onClickOk() {
	                    mRemoveIndex = position;    
	                    SetOrCancelLikeRequest request = new SetOrCancelLikeRequest(userId, item.getId(), item.getType(), false);
	                    String content = request.getPostContent();
	                    mReqRemoveHandler = RequestDispatcher.sendRequestWithContext(request, UserWorkViewEntity.this, content, mActivity);
	                    showWaitDialog(true, 0, request.getRequestTypeId());
	                }
	                @Override
	                public void onClickCancel() {
	                }
	            });
	            removeWorkDlg.show();
	        }
	        return;
	    }
		mEnjoyDymInfoMark = new EnjoyDymInfoLabel(item, mAdapter);
		ConfigInfo configInfo = SessionManager.getInstance()
				.getConfigInfo();
		if (configInfo == null || configInfo.isNotLogin()) {
			loginWithCaller(14, -1);
			return;
		}
		enjoyRing();
	}

	/**
	 * Toggles locally first: liked with 3 likes becomes 2, 0 stays 0, unliked 3 becomes 4. The
	 * request sends the new state (!isLike) with a failure text and the label as tag, which
	 * onSetOrCancelLikeFailed uses to revert.
	 */
	private void enjoyRing() {
		if (mEnjoyDymInfoMark != null && mEnjoyDymInfoMark.mDymInfo != null) {
			RingResItem item = mEnjoyDymInfoMark.mDymInfo;
			BackgroundRequestPool requestPool = MyApplication.getInstance().getRequestPool();
			boolean isLike = item.isLike();
			int totalNum = item.mLikeCount;
			/**本地操作，无网络影响*/
			if (isLike) {
				item.mIsLike = false;
				if (totalNum > 0) {
					item.mLikeCount = --totalNum;
				}
			} else {
				item.mIsLike = true;
				item.mLikeCount = ++totalNum;
			}

			mEnjoyDymInfoMark.mAdapter.notifyDataSetChanged();
			// The viewer's id from the session config, not the listed user in mBindInfo.
			String userId = SessionManager.getInstance().getConfigInfo().getUserId();
			/**启动网络请求*/
			requestPool.submit(
					new SetOrCancelLikeRequest(userId, item.getId(), item.getType(), !isLike), 
					isLike ? String.format("由于网络原因，取消喜欢\"%s\"失败", item.getTitle()) : 
						String.format("由于网络原因，喜欢\"%s\"失败", item.getTitle()), 
						mEnjoyDymInfoMark,
						this);
		}

	}

	@Override
	public void onClickSetColorRing(final int position, final RingResItem item) {
		if (item != null) {
		    setColorRing(item, !mIsStorePage, position);
		}
	}

    /**
     * Toggles the expanded row; any download stops first and the download state resets.
     */
    @Override
    public void onClickOpen(final int position, RingResItem item) {
    	stopDownload();
        if (mAdapter.getOpenIndex() != position) {
        	mAdapter.setDownloadState(0);
            mAdapter.setOpenIndex(position);
        } else {
    		mAdapter.setDownloadState(0);
            mAdapter.setOpenIndex(-1);
        }
    }
    
    /**
     * Offline nothing starts, but any running download has already been stopped.
     */
    @Override
    public void onClickDownload(int position, RingResItem item, boolean onlyDown) {
    	mOnlyDownload = onlyDown;
    	mIsDownloadQieZi = false;
    	stopDownload();
    	boolean isConnection = NetworkUtils.isNetworkConnected(mActivity);
		if (isConnection) {
	    	mDownloadItem = item;
	        setLocalRing("4", item);
		}
    }

	public void onClickShare(int position, RingResItem item) {
		mShareDymInfoLabel = new EnjoyDymInfoLabel(item, mAdapter);
		share();
	}

	private void share() {
		if (mShareDymInfoLabel == null) {
		}
	}
	
	/**
	 * Records the row and builds detail data that onActivityResult for 101 reads back.
	 */
	public void onClickComment(int position, RingResItem item) {
		RingResItem dymInfo = item;
		if (dymInfo == null) {
			return;
		}
		mGoToDetailIndex = position;
		mCurPlayDetailData = new UserWorkPlayDetailData(mCurPlayCategory, mGoToDetailIndex, null, 
            new RingPlayAtNotificationManager.NotificationData(String.valueOf(mWorkType),
            		item.getId(),
            		item.getTitle(),
            		item.mSinger,
            		item), item);
	}

	/**
	 * 关闭列表中展开的项
	 */
	public void closeRingItem() {
		// -1 collapses every row.
		if (mAdapter != null) {
			mAdapter.setOpenIndex(-1);
		}
	}

	/**
	 * On success the like dialog shows after 1 s through MSGID_LIKE_RING_TOAST; null or failed
	 * results take the error path with the error text.
	 */
	@Override
	public void onBackgroundPoolRequestCompleted(
			BaseResult result, int typeId, String err, Object tag) {
		if (result != null && !result.requestFailed()) {
			Message msg = mHandler.obtainMessage(MSGID_LIKE_RING_TOAST, 0, 0, tag);
			mHandler.sendMessageDelayed(msg, 1 * 1000);
		} else {
			onBackgroundPoolRequestError(-1, typeId, err, tag);
		}
	}

	/**
	 * Only id 133 is handled; the revert runs on mHandler, and statusCode holds the error text
	 * passed in.
	 */
	@Override
	public void onBackgroundPoolRequestError(int err, final int typeId, final String statusCode, final Object tag) {
		
		switch (typeId) {
		case 133:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onSetOrCancelLikeFailed(statusCode, tag);
				}
			});
			break;
		}
	}

	/**
	 * Undoes the toggle with the same rules as enjoyRing, then toasts the error text; the tag must
	 * be an EnjoyDymInfoLabel.
	 */
	private void onSetOrCancelLikeFailed(String statusCode, Object tag) {

		EnjoyDymInfoLabel info = (EnjoyDymInfoLabel) tag;
		RingResItem friendslDymInfo = info.mDymInfo;
		if (friendslDymInfo != null) {
			int totalNum = friendslDymInfo.mLikeCount;
			if (friendslDymInfo.isLike()) {
				friendslDymInfo.mIsLike = false;
				if (totalNum > 0) {
					friendslDymInfo.mLikeCount = --totalNum;
				}
			} else {
				friendslDymInfo.mIsLike = true;
				friendslDymInfo.mLikeCount = ++totalNum;
			}
			info.mAdapter.notifyDataSetChanged();
			toast(statusCode);
		}
	}

	// **************** 页面管理回调事件 *******************
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> listView) {
		// Work types other than 0 and 3 start no refresh.
		switch (mWorkType) {
		case 0:
			refreshMake();
			break;
		case 3:
			refreshLike();
			break;
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> listView) {
		// When no page request is sent, the message ends the pull and shows the no-more toast.
		boolean ret = requestMore();
		if (!ret) {
			mHandler.obtainMessage(MSG_ID_REFRESH_COMPLETE).sendToTarget();
		}
	}

	private void notifyTotalCount(int total) {
		if (mNumberListener != null && total >= 0) {
			mNumberListener.onNotifyNumber(UserWorkViewEntity.this, total);
		}
	}

	@Override
	public void notifySetColorRingAdapter() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDialogPlayStart() {
		if (mAdapter != null) {
			mAdapter.setDialogIndex(-1);
			mAdapter.notifyDataSetChanged();
		}
	}

    /**
     * One-shot callback fired when the first made-works request ends, whether it succeeds or
     * fails.
     */
    public static interface RequestMakeWorkListener {
        void onRequestMakeWorkComplete();
    }

    /**
     * The stub inflates only once, so it is dropped after inflating and mEmptyView is reused. On
     * screens 480 px wide or less the image is removed; otherwise error_def_img is drawn at its
     * intrinsic size. Showing it hides the list and empty layout; hiding touches only the error
     * view.
     */
    private void setEmptyViewVisibility(boolean isEmpty) {
        if (isEmpty) {
            if (mEmptyView == null) {
                mEmptyView = mEmptyVS.inflate();
                mEmptyView.setOnClickListener(this);
                mEmptyVS = null;
            }
            mEmptyView.setVisibility(View.VISIBLE);

            TextView img = (TextView) mEmptyView.findViewById(R.id.empty_image);
            int widthPixels = ScreenUtils.getScreenWidth(mActivity);
            if (widthPixels <= 480) {
                img.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable drawable = getResources().getDrawable(
                        R.drawable.error_def_img);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                        .getIntrinsicHeight());
                img.setCompoundDrawables(null, drawable, null, null);
            }
            mEmptyLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        } else {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }
    
  /**
   * Detail data that also carries the clicked item for the detail page.
   */
  private class UserWorkPlayDetailData extends BaseBLIVFragment.PlayDetailData {
  	
  	public RingResItem mFdsDymInfo;
          public UserWorkPlayDetailData(int type, int pos, BaseAdapter adapter,
          	RingPlayAtNotificationManager.NotificationData data, RingResItem dymInfo) {
  	        super(type, pos, adapter, data);
  	        mFdsDymInfo = dymInfo;
          }
      }

    @Override
    protected void onPhoneLoginSuccess() {
        super.onPhoneLoginSuccess();
        
        // 14 matches loginWithCaller(14, -1) in onClickLike; resetting to -1 keeps a later login
        // from toggling again.
        if (mBLIType == 14) {
            mBLIType = -1;
            enjoyRing();
        }
    }
}
