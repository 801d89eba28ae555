/*
 * Shows ring resources grouped by server-defined categories: four swipeable list pages, one per
 * category, plus a "more" tab that opens a picker for the remaining categories. The category list
 * is loaded from the permanent cache in createView and then from the network (request 242). Each
 * category's rings come in pages (243 for the first or replacing page, -243 for appended pages)
 * and are kept in mResourceMap under a key of category id plus filter type, with a copy saved
 * through CacheForEverHelper. Row actions from RingListAdapter drive playback through the base
 * class, downloads through MusicDownloadTask, and like/unlike through the background request pool.
 * onCreate registers listeners, createView builds views and restores the cache, onAsyncAction
 * starts requests, and onDestroy cancels them and unregisters.
 */
package com.iflytek.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.common.utils.CollectionUtils;
import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.ScreenUtils;
import com.iflytek.config.AppConfig;
import com.iflytek.config.RingOptStore;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.control.dialog.ConductDialog;
import com.iflytek.control.dialog.HomePageMoreCategoryPopupWindow;
import com.iflytek.control.dialog.SetLocalRingDialog;
import com.iflytek.control.dialog.SetOrCannelLikeRingSucessDialog;
import com.iflytek.control.dialog.SetRingtoneSucessDialog;
import com.iflytek.control.gnactivity.Colres;
import com.iflytek.control.gnactivity.QueryColResRequest;
import com.iflytek.control.gnactivity.QueryColResResult;
import com.iflytek.gg.BaseAdProvider;
import com.iflytek.http.HttpCancelHelper;
import com.iflytek.http.MusicDownloadTask;
import com.iflytek.http.WebMusicItem;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.PagedRequest;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.VolleyRetryHelper;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querycolumnlist.Column;
import com.iflytek.http.protocol.querycolumnlist.QueryColumnListRequest;
import com.iflytek.http.protocol.querycolumnlist.QueryColumnListResult;
import com.iflytek.http.protocol.querycolumnres.QueryColumnResRequest;
import com.iflytek.http.protocol.querycolumnres.QueryColumnResResult;
import com.iflytek.http.protocol.queryimports.AppImport;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.setorcancellike.SetOrCancelLikeRequest;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.playnotification.RingPlayAtNotificationManager;
import com.iflytek.slidingmenu.SlidingMenu;
import com.iflytek.stat.NewStat;
import com.iflytek.ui.KuRingCordovaActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.MyPagerAdapter;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.bussness.WorkCategories;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.ui.helper.EventStatHelper;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.ui.setring.SetSpecialRingActivity;
import com.iflytek.ui.viewentity.adapter.RingListAdapter;
import com.iflytek.utility.AnalyticsUtil;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.BackgroundRequestPool;
import com.iflytek.utility.ContactFetcher;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.ContactListHelper;
import com.iflytek.common.utils.DateUtils;
import com.iflytek.utility.FileUtil;
import com.iflytek.utility.IdGenerator;
import com.iflytek.utility.NetworkUtils;
import com.iflytek.utility.RingSetter;
import com.iflytek.utility.SingleNumContactInfo;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.utility.ThirdPartySdkBridge;
import com.iflytek.voiceshow.R;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment itself is the listener handed to every list page, request, download task and popup.
 * Because callbacks from different requests arrive in the same methods, they are told apart by
 * request type id, and download callbacks find their list through mOpeningCategory.
 */
public class TaoRingTabFragment extends BaseBLIVFragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener, AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2<ListView>,
		HomePageMoreCategoryPopupWindow.OnMoreCategoryItemClickListener, SetRingtoneSucessDialog.DialogPlayListener,
		MusicDownloadTask.DownloadListener, HttpRequestListener, RequestBridge.RequestCallback,
		RingListAdapter.AdapterActionListener, RingListAdapter.OpeningCategoryProvider,
		BackgroundRequestPool.Callback, ImageCache.OnImageLoadListener {
	
	
	/**
	 * Handled in handleMessage with arg1 as the page index whose pull-to-refresh spinner is
	 * closed. It is posted when a pull gesture ends up sending no request.
	 */
	public static final int MSG_REFRESH_COMPLETE = 100001;
	public static final int MSG_QUERY_DATA_ASYNC = 100002;
	/**
	 * When this message is delivered, handleMessage only logs through loadingImgTimeOut.
	 * onImageLoaded removes any pending message of this kind once a popup image arrives.
	 */
	private static final int MSG_LOADINGIMG = 16;
	/**
	 * mProgressTick counts progress callbacks modulo this value, so it cycles 0 to 4; after 7
	 * callbacks it holds 2.
	 */
	public static final int PROGRESS_STEP = 5;
	private static final String TAG = "TaoRingTabFragment";
	
	/**
	 * Posted with a 6000 ms delay after the promotional query succeeds and again after the first
	 * popup image loads. handleMessage then runs processActResult, which decides whether that
	 * popup is shown.
	 */
	private static final int MSG_PROCESS_ACT_RESULT = 100018;
	
	/**
	 * Name of the SharedPreferences file that stores, under KNOW_ACTIVITY_TIME, the epoch
	 * milliseconds of the last time the popup was shown. readLastTime returns 0 when nothing is
	 * stored yet, which lets the daily check pass on first use.
	 */
	public static final String KNOW_ACTIVITY_TIME_SP = "know_activity_time";
	public static final String KNOW_ACTIVITY_TIME = "time";
	
	
	
	/**
	 * May be null, and every use checks for that. It receives onTitleChanged with the tab text
	 * when tabs are laid out and when the highlighted tab changes.
	 */
	private SlidingMenu.SlidingMenuListener mSlidInterface;
	public String mCurTitle;
	private BaseAdProvider manager;
	/**
	 * Full-screen popup with one image. It exists only when initGetMoneyPopWin ran, which
	 * createView does under the same AppConfig check that gates queryCol.
	 */
	private PopupWindow mGetMoneyWindow;
	private ImageView mGetMoneyPopImg;
	private Drawable mGetMoneyPopDrawable;
	

	/**
	 * App-wide image cache. This fragment registers as a load listener in onCreate and unregisters
	 * in onDestroy. loadImage either returns a drawable at once or delivers it later through
	 * onImageLoaded.
	 */
	private ImageCache mImageCache = MyApplication.getInstance().getImageCache();
	/** 集团版 知道活动 */
	private PopupWindow mKnowWindow;
	private ImageView mKnowPopImg;
	private Drawable mKnowPopDrawable;
	
	private View mRootView;
	/**
	 * Set in onPause. processActResult does not show the popup while this is true.
	 */
	private boolean mIsPause = false;
	
	/**
	 * 当前播放铃声的分类
	 */
	private Column mPlayingCategory;
	/**
	 * 当前展开的分类
	 */
	private Column mOpeningCategory;
	
	public void setmSlidInterface(SlidingMenu.SlidingMenuListener mSlidInterface) {
		this.mSlidInterface = mSlidInterface;
	}

	/**
	 * Takes the activity and inflater here because initViewPager, called from createView, inflates
	 * pages with mLayoutInflater. The "diy_status_changed" receiver and the image listener
	 * registered here are released in onDestroy, so the two methods must stay paired. The
	 * base-class location fields are set to a fixed label.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter fiter = new IntentFilter();
		fiter.addAction("diy_status_changed");
		mActivity = getActivity();
		mLayoutInflater = LayoutInflater.from(mActivity);
		mActivity.registerReceiver(mUserDiyRingStutasChangedListener, fiter);
		mImageCache.registerOnImageLoadListener(this);
		mLocName = "精选";
		mLoc = "精选";
	}
	
	/**
	 * The argument is the PlayableItemLabel passed to playOrStop. The path is label, then category
	 * id, then the in-memory result under the current mRingType, then the ring at mIndex, then the
	 * base-class name formatter. Any missing step returns null: with 5 rings loaded, an index of 5
	 * gives null.
	 */
	@Override
	protected String formatAudioCacheFileName(Object categoryIndex) {
		PlayableItemLabel curLabel = (PlayableItemLabel) categoryIndex;
		if (curLabel == null || curLabel.mCategoryItem == null) {
			return null;
		}
		
		String categoryId = curLabel.mCategoryItem.id;
		if (categoryId == null) {
			return null;
		}
		
		QueryColumnResResult result = getCategoryRingResult(categoryId);
		if (result == null || CollectionUtils.isEmpty(result.wks)) {
			return null;
		}
		
		if (curLabel.mIndex < 0 || curLabel.mIndex >= result.wks.size()) {
			return null;
		}
		RingResItem item = result.wks.get(curLabel.mIndex);
		if (item == null) {
			return null;
		}
		
		String ctrid = formatPlayCacheFileByRingItem(item);
		return ctrid;
	}
	
	/**
	 * Resolves the label to a ring the same way as formatAudioCacheFileName, but bounds the index
	 * by result.size(). It returns null when the label, category or result is missing, or when the
	 * index is out of range.
	 */
	@Override
	protected PlayableItem createPlayableItem(Object categoryIndex, String cacheFile) {
		PlayableItem playableItem = null;
		PlayableItemLabel curLabel = (PlayableItemLabel) categoryIndex;
		if (curLabel != null && curLabel.mCategoryItem != null) {
			QueryColumnResResult result = getCategoryRingResult(curLabel.mCategoryItem.id);
			if (result != null && curLabel.mIndex >= 0 && curLabel.mIndex < result.size()) {
				playableItem = createPlayableItemByRingItem(result.wks.get(curLabel.mIndex), cacheFile);
			}
		}
		
		return playableItem;
	}
	
	/**
	 *	判断是否需要显示筛选功能
	 */
	public final static boolean showRingFilter() {
		
		ConfigInfo info = SessionManager.getInstance().getConfigInfo();
		if (info != null && !info.isNotLogin() && info.hasCaller() && info.isDiyRingUser2()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 隐藏筛选按钮
	 */
	private void showOrHideFilter() {
		if (mFilterView != null) {
			mFilterView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Before playRing has recorded a playing category, only item identity and row index are
	 * compared. After that, the Column currently at playingCategory must also be the same object
	 * as mPlayingCategory. This way, once categories are reordered by moveDataToRight, the same
	 * row index in a different category is not treated as the playing ring.
	 */
	@Override
	protected boolean isTheSamePlayableItem(PlayableItem curPlayingItem, PlayableItem playableItem, int playingCategory, int category) {
		boolean equal = false;
		if (mPlayingCategory == null) {
			
			equal = (curPlayingItem == playableItem && category == mCurPlayIndex);
		} else {
				equal = mCategoryResult.getItem(playingCategory) == mPlayingCategory &&
										curPlayingItem == playableItem &&
										category == mCurPlayIndex;
		}
		return equal;
	}

	/**
	 * Binds five tab slots (four categories and "more") and four list pages. It then restores the
	 * cached category list and the first category's cached rings, so the first page has content
	 * before any network reply. The first page allows pulling up for more only when the cached
	 * result reports more pages.
	 */
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		long time = System.currentTimeMillis();
		View view = inflater.inflate(R.layout.homepage2, null);
		mRootView = view;
		// One index is reused for three arrays. Their order must match the tab layout, because
		// every other method addresses tabs and pages by the same position, with slot 4 as "more".
		int index = 0;
		mTabViewTags[index++] = view.findViewById(R.id.homepage_tab0_current);
		mTabViewTags[index++] = view.findViewById(R.id.homepage_tab1_current);
		mTabViewTags[index++] = view.findViewById(R.id.homepage_tab2_current);
		mTabViewTags[index++] = view.findViewById(R.id.homepage_tab3_current);
		mTabViewTags[index++] = view.findViewById(R.id.homepage_tab_more_current);

		index = 0;
		mTabViews[index++] = (TextView) view.findViewById(R.id.homepage_tab0);
		mTabViews[index++] = (TextView) view.findViewById(R.id.homepage_tab1);
		mTabViews[index++] = (TextView) view.findViewById(R.id.homepage_tab2);
		mTabViews[index++] = (TextView) view.findViewById(R.id.homepage_tab3);
		mTabViews[index++] = (TextView) view.findViewById(R.id.homepage_tab_more);
		
		index = 0;
		mTabLayouts[index++] = view.findViewById(R.id.homepage_tab0_layout);
		mTabLayouts[index++] = view.findViewById(R.id.homepage_tab1_layout);
		mTabLayouts[index++] = view.findViewById(R.id.homepage_tab2_layout);
		mTabLayouts[index++] = view.findViewById(R.id.homepage_tab3_layout);
		mTabLayouts[index++] = view.findViewById(R.id.homepage_tab_more_layout);
		
		mFilterView = (ImageView) view.findViewById(R.id.homepage_filter);
		mViewPager = (ViewPager) view.findViewById(R.id.homepage_viewpager);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
		mWindowMask = view.findViewById(R.id.homepage_mask);
		
		for (int i = 0; i < mTabViews.length; i++) {
			mTabViews[i].setOnClickListener(this);
		}
		
		mFilterView.setOnClickListener(this);
		
		initViewPager();
		
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOffscreenPageLimit(0);
		
		// loadCategory returns null when nothing was cached. The tabs then keep their layout
		// defaults until onRequestCategoryResult installs a list.
		mCategoryResult = CacheForEverHelper.loadCategory();
		if (mCategoryResult != null) {
			initTabViews();
			
			Column item = mCategoryResult.getItem(0);
			if (item != null) {
				// The key includes mRingType, so the cache lookup matches the filter type the
				// adapter is created with.
				QueryColumnResResult result = CacheForEverHelper.loadCategoryResource(getCategoryRingKey(item.id, mRingType));
				if (result != null) {
					PullToRefreshListView listView = mRefreshViewPagers[0];
	
					addCategoryRingResult(item.id, result);
					listView.setAdapter(new RingListAdapter(result.wks, mActivity, (ListView) listView.getRefreshableView(), this, this, item, mRingType));
					if (result.hasMore()) {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			}
		}
		AppLog.logError("TIME", "TaoRingTabFragment::creteView耗时：" + (System.currentTimeMillis() - time));
		// queryCol in onResume is gated by the same check, so mKnowPopImg and mGetMoneyPopImg
		// exist whenever a promotional result is handled.
		if (AppConfig.getInstance(mActivity).isGn()) {
			initKnowPopWin();
			initGetMoneyPopWin();
		}
		
		return view;
	}

	@Override
	protected int getAsyncDelay() {
		return 200;
	}

	/**
	 * Runs after the view is built. It refreshes the category list, showing the progress bar only
	 * when the first category has no cached rings under type "0". It then loads the first
	 * category: a network request if nothing is in memory, otherwise a programmatic
	 * pull-to-refresh. Finally it measures the width of the "more" label that initTabViews uses
	 * for tab sizing.
	 */
	@Override
	protected void onAsyncAction() {
		super.onAsyncAction();
		if (mCategoryResult != null) {
			Column category = mCategoryResult.getItem(0);
			if (category != null) {
				QueryColumnResResult result = CacheForEverHelper.loadCategoryResource(getCategoryRingKey(category.id, "0"));
				if (result != null) {
					requestCategory(false);
				} else {
					requestCategory(true);
				}
			} else {
				requestCategory(true);
			}
			
			Column item = mCategoryResult.getItem(0);
			if (item != null) {
				// The session id follows the category being shown, so later reports belong to it.
				MyApplication.getInstance().setSessionId(WorkCategories.categoryKey(item.id));
				if (getCategoryRingResult(item.id) == null) {
					// Empties the visible list first, so stale rows are not shown while the first
					// page loads.
					clearCategoryAdapterData(item);
					requestResourcePage(item);
				} else {
					dismissProgressBar();
					// Starts the refresh indicator; the pull-to-refresh library then calls
					// onPullDownToRefresh, which re-fetches page 0 through refreshRingList.
					mRefreshViewPagers[0].setRefreshing();
				}
			}
		} else {
			requestCategory(true);
		}
		showOrHideFilter();
		
		mTabTextPaint = new Paint();
		mTabTextPaint.setTextSize(DensityUtils.dipToPixelsCopy(15.0F, ScreenUtils.getScreenDensity(mActivity)));
		mMoreTextLength = (int) mTabTextPaint.measureText("更多", 0, "更多".length());
	}
	
	/**
	 * Requests are cancelled before the receiver is unregistered and before super.onDestroy, so no
	 * reply is handled by a torn-down fragment.
	 */
	@Override
	public void onDestroy() {
		cancelAllRequest();
		mActivity.unregisterReceiver(mUserDiyRingStutasChangedListener);
		if (mImageCache != null) {
			mImageCache.unregisterOnImageLoadListener(this);
		}
		super.onDestroy();
	}
	
	/**
	 * The first resume is skipped, because createView and onAsyncAction already loaded data. Later
	 * resumes repaint every adapter, since playback may have changed while away. They also request
	 * the category list, or the visible category's rings, when those are missing or empty. The
	 * promotional query runs only until a result has been stored.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ThirdPartySdkBridge.recordPageStart(mActivity, TAG);
		mWindowMask.clearAnimation();
		showOrHideFilter();
		if (mViewPager != null) {
			int index = mViewPager.getCurrentItem();
			
			// The tag is the Column that initTabViews set. It is null before any category list is
			// loaded.
			Column curItem = (Column) mTabViews[index].getTag();
			if (curItem != null) {
				MyApplication.getInstance().setSessionId(WorkCategories.categoryKey(curItem.id));
			}
			
			if (mIsFristEnter) {
				mIsFristEnter = false;
			} else {
				notifyAllAdapters();
				
				if (mCategoryResult == null || mCategoryResult.isEmpty()) {
					requestCategory(true);
				} else {
					Column category = mCategoryResult.getItem(index);
					if (category != null) {
						QueryColumnResResult ring = getCategoryRingResult(category.id);
						if (ring == null || CollectionUtils.isEmpty(ring.wks)) {
							requestResourcePage(category);
						}
					}
				}
			}
		}
		if (mActResult == null && AppConfig.getInstance(mActivity).isGn()) {
			queryCol();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ThirdPartySdkBridge.recordPageEnd(mActivity, TAG);
		mIsPause = true;
	}
	
	/**
	 * Returns only the four category tabs. Index 4 ("more") and any other value give null, so
	 * onClick's first branch never matches the "more" tab.
	 */
	private View getTabView(int index) {
		switch (index) {
			case 0:
			case 1:
			case 2:
			case 3:
				return mTabViews[index];
			default:
				return null;
		}
	}
	
	private View getCurrentTabView() {
		return getTabView(getTabIndex());
	}
	
	/**
	 * Returns 0 before the pager exists, so callers during setup address the first page.
	 */
	private int getTabIndex() {
		return mViewPager == null ? 0 : mViewPager.getCurrentItem();
	}

	/**
	 * Uses List.indexOf, so the match follows Column.equals. Returns -1 for a null category or an
	 * empty or missing list. Download callbacks use it to map mOpeningCategory to a page.
	 */
	public int getCategoryIndex(Column category) {
		if (mCategoryResult == null || CollectionUtils.isEmpty(mCategoryResult.cols) || category == null) {
			return -1;
		}
		
		return mCategoryResult.cols.indexOf(category);
	}
	
	/**
	 * Builds the four pages once, guarded by the adapter being null. Each page keeps its ViewStub
	 * for the error text and registers this fragment as refresh and scroll listener. initTabViews
	 * rebuilds the pages when four or fewer categories arrive.
	 */
	private void initViewPager() {
		if (mViewPagerAdapter == null) {
			List<View> list = new ArrayList<View>();
			for (int i = 0; i < mTabPagers.length; i++) {
				mTabPagers[i] = mLayoutInflater.inflate(R.layout.refresh_listview, null);
				
				mEmptyViewStubs[i] = (ViewStub) mTabPagers[i].findViewById(R.id.view_stub);
				mRefreshViewPagers[i] = (PullToRefreshListView) mTabPagers[i].findViewById(R.id.list_view);
				((ListView) mRefreshViewPagers[i].getRefreshableView()).setFastScrollEnabled(false);
				list.add(mTabPagers[i]);
				
				mRefreshViewPagers[i].setOnRefreshListener(this);
				mRefreshViewPagers[i].setOnScrollListener(this);
			}
			
			mViewPagerAdapter = new MyPagerAdapter(list);
			mViewPager.setAdapter(mViewPagerAdapter);
		}
	}

	/**
	 * queryHelper holds the first-page or refresh request (243) and queryMoreHelper the
	 * appended-page request (-243). cancelRefresh, cancelRequestResAndEventPage, cancelMoreRequest
	 * and cancelAllRequest cancel through them.
	 */
	private VolleyRetryHelper queryHelper;
	private VolleyRetryHelper queryMoreHelper;
	private BroadcastReceiver mUserDiyRingStutasChangedListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("diy_status_changed".equals(intent.getAction())) {
				showOrHideFilter();
			}
		}
	};
	
	private HomePageMoreCategoryPopupWindow mMoreWindow;
	private LayoutInflater mLayoutInflater;
	
	private View mWindowMask;
	
	private Paint mTabTextPaint;
	private int mMoreTextLength;
	
	/**
	 * Keys come from getCategoryRingKey, so each filter type keeps its own result: category "12"
	 * under type "1" is stored as "12_1". This map lives only in memory; CacheForEverHelper holds
	 * the persistent copy.
	 */
	private HashMap<String, QueryColumnResResult> mResourceMap = new HashMap<String, QueryColumnResResult>();
	/**
	 * Adapter of the last ring the user tapped to play. onClickNotificationPlay and
	 * onDialogPlayStart act on it, and onActivityResult may replace it.
	 */
	private RingListAdapter mCurPlayAdapter;
	/**
	 * Either "0" or "1", toggled by switchFilter. It is part of every key used for mResourceMap
	 * and the permanent cache.
	 */
	private String mRingType = "0";
	private ImageView mFilterView;
	/**
	 * The five tab arrays share one index; slot 4 is the "more" tab.
	 */
	private View[] mTabLayouts = new View[5];
	private TextView[] mTabViews = new TextView[5];
	private View[] mTabViewTags = new View[5];
	private ViewPager mViewPager;
	private MyPagerAdapter mViewPagerAdapter;
	private ProgressBar mProgressBar;
	/**
	 * True while the "more" popup or the conduct dialog is showing. setCurrentTabDecoration then
	 * highlights slot 4 instead of the page's tab.
	 */
	private boolean mIsShowingMore = false;
	
	/**
	 * The page arrays have four slots. mReqFailedImagePagers entries are inflated from the page's
	 * ViewStub on the first failure; the stub slot is then set to null because a stub can be
	 * inflated only once.
	 */
	private View[] mTabPagers = new View[4];
	private TextView[] mReqFailedImagePagers = new TextView[4];
	private ViewStub[] mEmptyViewStubs = new ViewStub[4];
	private PullToRefreshListView[] mRefreshViewPagers = new PullToRefreshListView[4];
	/**
	 * Category of the latest ring request. onRequestResourcePage and the timeout handlers store
	 * results under this category rather than under the visible page's category.
	 */
	private Column mCurrentCategoryItem;
	private MusicDownloadTask mWebDownload;
	private RingResItem mDownloadingItem;
	private WebMusicItem mMusicItem;
	private int mProgressTick = 0;
	/**
	 * -1 until onClickMore measures it. It is then reused, so the popup opens at the same height
	 * each time.
	 */
	private int mPopWindowYPos = -1;
	/**
	 * Target of the pending like or unlike. It is kept across a login detour so
	 * onPhoneLoginSuccess can run enjoyRing.
	 */
	private EnjoyRingItemLabel mEnjoyRingMark;
	/**
	 * Chosen in onClickDownload and read in onDownloadCompleted. Value 0 adds the file to the
	 * media store, 5 opens the local-ring dialog, 1 uses setAsRingtone, 2 setAsAlarm, 3 setAlarm,
	 * and 4 picks a contact.
	 */
	private int mSetType = -1;
	/**
	 * The like state before the toggle in enjoyRing. True means the request being sent is an
	 * unlike.
	 */
	private boolean mIsRingEnjoy = false;
	private SetLocalRingDialog mSetLocalRingDlg;
	private SetOrCannelLikeRingSucessDialog mLikeRingResultDlg;
	private EnjoyRingItemLabel mShareRingLabel;
	private ConductDialog mConductDlg;
	
	private Colres mColres = null;
	/**
	 * Recorded by onClickShare: true when the shared row is the one playing.
	 */
	private boolean mIsShareRingPlaying = false;
	
	/**
	 * Handle, in-flight flag and last successful result of the promotional query (request 251).
	 * onResume queries again only while mActResult is null.
	 */
	private AbstractHttpRequest mActRequestHandler = null;
	private boolean mIsQueringAct = false;
	private QueryColResResult mActResult = null;
	
	/**
	 * Carries the ring and its adapter, so an asynchronous like failure can roll back the right
	 * item and repaint the right list. It is passed as the extra object to the request pool.
	 */
	private static final class EnjoyRingItemLabel extends PlayableItemLabel {
		public RingResItem mRingItem;
		public RingListAdapter mAdapter;
		
		public EnjoyRingItemLabel(Column categoryItem, int index, RingResItem ringItem, RingListAdapter adapter) {
			super(categoryItem, index);
			mRingItem = ringItem;
			mAdapter = adapter;
		}
	}
	
	/**
	 * Allows only one first-page request at a time through requestResourcePage. It is cleared by
	 * onRequestResourcePage and cancelRequestResAndEventPage.
	 */
	private boolean mIsRequest = false;
	/**
	 * mIsQueringCategory drops repeat calls while a list request is pending. The progress bar is
	 * tagged with the request type id, so dismissProgressBar and cancelProgressBar stop the
	 * matching timer or request.
	 */
	private void requestCategory(boolean showProgressBar) {
		showListView();
		if (!mIsQueringCategory) {
			mIsQueringCategory = true;
			QueryColumnListRequest request = new QueryColumnListRequest("2");
			RequestBridge.createRequest(request, this).send();
			if (showProgressBar) {
				showProgressBar(request.getRequestTypeId());
			}
		}
	}

	/**
	 * Cancels by id 242, the same id onVolleyResponse uses for category-list replies. The flag is
	 * cleared first so a new request can be sent at once.
	 */
	private void cancelCategoryRequest() {
		mIsQueringCategory = false;
		
		HttpCancelHelper.cancelRequests(Integer.valueOf(242));
		dismissProgressBar();
	}

	private boolean mIsQueringCategory = false;
	private boolean mIsRequestingMore = false;
	private QueryColumnListResult mCategoryResult = null;	//分类
	/**
	 * Set by reorderCategoryItems when the server list differs from the cached order.
	 */
	private boolean mCategoryListChanged = false;
	
	/**
	 * Cleared on the first onResume, which skips reloading.
	 */
	private boolean mIsFristEnter = true;
	/**
	 * A category plus a row index identifies one ring. playRing passes it to the base class, which
	 * hands it back to formatAudioCacheFileName and createPlayableItem.
	 */
	private static class PlayableItemLabel {
		public Column mCategoryItem;
		public int mIndex;
		
		
		public PlayableItemLabel(Column categoryItem, int index) {
			mCategoryItem = categoryItem;
			mIndex = index;
		}
	}
	
	/**
	 * Snapshot of the playing context taken before opening detail or share. onActivityResult casts
	 * mCurPlayDetailData back to this type to restore what is playing.
	 */
	public class TaoRingPlayDetailData extends BaseBLIVFragment.PlayDetailData {
		/**
		 * 资源列表
		 */
		public Column mCatItem;
		/**
		 * 铃声
		 */
		public RingResItem mRingItem;
		
		public TaoRingPlayDetailData(int curPlayCat, int curPlayIndex,
				BaseAdapter curPlayAdatper, RingPlayAtNotificationManager.NotificationRingItem mPlayNotiData, Column catItem, RingResItem ringItem) {
			super(curPlayCat, curPlayIndex, curPlayAdatper, mPlayNotiData);
			mCatItem = catItem;
			mRingItem = ringItem;
		}
	}
	
	/**
	 * On success the list is always saved to the cache, but it is shown only when no list is
	 * loaded yet. A fresher server list therefore reaches the screen on a later launch, through
	 * the cache. An error image appears only when there is nothing to show.
	 */
	private void onRequestCategoryResult(QueryColumnListResult result) {
		mIsQueringCategory = false;
		
		dismissProgressBar();
		if (result == null) {
			if (mCategoryResult == null) {
				showNetworkFailedImage(R.string.net_fail_tip);
			}
		} else {
			if (result.requestSuccess() && result.size() > 0) {
				CacheForEverHelper.saveCategory(result);
				
				if (mCategoryResult == null) {
					mCategoryResult = result;
					initTabViews();
					
					int index = getTabIndex();
					// Simulates a tap on the tab at the current page, so that page's rings start
					// loading.
					onClickTab(mTabViews[index]);
				}
			} else {
				if (mCategoryResult == null) {
					showNetworkFailedImage(R.string.net_fail_tip);
				}
			}
		}
	}
	
	/**
	 * Name of the category on the current page, falling back to the fixed title before a list
	 * exists or past its end.
	 */
	@Override
	public CharSequence getTitle() {
		String title = "淘铃";
		
		int index = mViewPager.getCurrentItem();
		if (mCategoryResult == null) {
			return title;
		}
		title = mCategoryResult.getItem(index) == null ? "淘铃" : mCategoryResult.getItem(index).name;
		return title;
	}

	public String getMenuTip() {
		return null;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// The progress dialog's id is the request type id, so cancelling the dialog cancels that
		// request.
		onCancelRequest(((CustomProgressDialog) dialog).getDialogId());
	}
	
	/**
	 * Restores the list view first, then cancels by id: 242 category list, 243 ring page, 251
	 * promotional query. Other ids only restore the view.
	 */
	public void onCancelRequest(int requestId) {
		showListView();
		
		switch (requestId) {
			case 242:
				cancelCategoryRequest();
				break;
			case 243:
				cancelRequestResAndEventPage();
				break;
			case 251:
				cancelActRequest();
				break;
			default:
				break;
		}
	}
	
	/**
	 * A 243 timeout with no data in memory falls back to the cached copy, and shows the error
	 * image only when that copy is missing too. A -243 timeout only warns and cancels the append.
	 */
	@Override
	public void onTimeout(CustomProgressDialog dialog, int requestId) {
		super.onTimeout(dialog, requestId);
		
		switch (requestId) {
		case 242:
			cancelCategoryRequest();
			toast(R.string.network_timeout, "TaoRingTabFragment::3");
			if (mCategoryResult == null) {
				showNetworkFailedImage(R.string.net_fail_tip);
			}
			break;
		case -243:
			toast(R.string.network_timeout, "TaoRingTabFragment::4");
			cancelMoreRequest();
			break;
		case 243:
			{
				cancelRequestResAndEventPage();
				cancelMoreRequest();
				dismissProgressBar();
				if (mCurrentCategoryItem != null) {
					if (getCategoryRingResult(mCurrentCategoryItem.id) == null) {
						QueryColumnResResult ringResult = CacheForEverHelper.loadCategoryResource(getCategoryRingKey(
								mCurrentCategoryItem.id, mRingType));
						if (ringResult == null) {
							showNetworkFailedImage(R.string.net_fail_tip);
						} else {			
							addCategoryRingResult(mCurrentCategoryItem.id, ringResult);
							PullToRefreshListView mRefreshViewPager = getCurrentTabListView();
							mRefreshViewPager.setAdapter(new RingListAdapter(ringResult.wks, mActivity, (ListView) mRefreshViewPager.getRefreshableView(), this, this, mCurrentCategoryItem, mRingType));							
						}
					}
				} else {
					showNetworkFailedImage(R.string.net_fail_tip);
				}
			}
			break;
		case -251:
			cancelActRequest();
			break;
		default:
			break;
		}
	}

	private PullToRefreshListView getCurrentTabListView() {
		int index = getTabIndex();
		return mRefreshViewPagers[index];
	}
	
	private void refreshComplete(int index) {
		if (0 <= index && index < mRefreshViewPagers.length) {
			PullToRefreshListView listView = mRefreshViewPagers[index];
			if (listView != null) {
				listView.onRefreshComplete();
			}
		}
	}
	
	/**
	 * Ignored once the activity is finishing. For -243 the appended page is merged into the result
	 * already in memory and its rings are added, so the same adapter list grows in place.
	 * onPageSelected cancels -243, so the visible page normally matches the category that was
	 * extended.
	 */
	@Override
	public void onVolleyResponse(BaseResult responseBase, int requestId, boolean cancelled) {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		stopTimer(requestId);
		int index = getTabIndex();
		switch (requestId) {
			case -243:
				refreshComplete(index);
				mIsRequestingMore = false;
				stopTimer(requestId);
				
				if (responseBase == null || cancelled) {
					toast(R.string.network_exception_retry_later, "TaoRingTabFragment::2");
				} else {
					if (responseBase.requestSuccess()) {
						boolean hasMore = true;
						
						int index1 = getTabIndex();
						Column category = mCategoryResult.getItem(index1);
						if (category != null) {
							QueryColumnResResult result1 = getCategoryRingResult(category.id);
							if (result1 != null) {
								QueryColumnResResult result = (QueryColumnResResult) responseBase;
								result1.merge(result);
								result1.addList(result.wks);
								// PullToRefreshListView wraps the adapter in a
								// HeaderViewListAdapter, so the RingListAdapter must be unwrapped
								// before notifying it.
								HeaderViewListAdapter adapter = (HeaderViewListAdapter) mRefreshViewPagers[index1].getRefreshableView().getAdapter();
								BaseAdapter adapter2= (BaseAdapter) adapter.getWrappedAdapter();
								adapter2.notifyDataSetChanged();
								hasMore = result.hasMore();
							}
						}
						
						// hasMore stays true when no result is in memory, leaving pull-up enabled.
						if (hasMore) {
							mRefreshViewPagers[index1].setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							mRefreshViewPagers[index1].setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					} else {
						toast(R.string.network_exception_retry_later, "TaoRingTabFragment::2");
					}
				}
				break;
			case 242:
				{						
					if (responseBase == null || cancelled) {
						onRequestCategoryResult(null);
					} else {
						QueryColumnListResult result = (QueryColumnListResult) responseBase;
						onRequestCategoryResult(result);
					}
				}
				break;
			case 243:
				{
					// The spinner is closed before the reply is processed, whether it succeeded or
					// not.
					refreshComplete(index);
					if (responseBase == null || cancelled) {
						onRequestResourcePage(null);
					} else {
						QueryColumnResResult result = (QueryColumnResResult) responseBase;
						onRequestResourcePage(result);
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Path for requests sent through RequestDispatcher; only id 251 is handled. A null response is
	 * routed to onHttpRequestError so both outcomes reach onRequestActResult on the UI thread.
	 */
	@Override
	public void onHttpRequestCompleted(final BaseResult responseBase, final int requestId) {
		if (responseBase == null) {
			onHttpRequestError(-1, requestId, null);
		} else {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					switch (requestId) {
					case 251:
						onRequestActResult((QueryColResResult) responseBase);
						break;
					default:
						break;
					}
				}
			});
		}
	}

	@Override
	public void onHttpRequestError(int errorNo, final int requestId, String err) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				switch (requestId) {
				case 251:
					onRequestActResult(null);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Checked in order: the current tab with data only reveals its list; "more" opens the conduct
	 * dialog when configured, else the category popup; any other category tab switches pages; then
	 * the filter button; then a tap on an error text retries.
	 */
	@Override
	public void onClick(View view) {
		View currentTab = getCurrentTabView();
		if (view == currentTab && checkCurrentDataValid(currentTab)) {
			showListView(getTabIndex());
		} else if (view == mTabViews[4]) { // 当用户点击“更多”按钮时，判断更多tab设置是否支持变形
			AppImport curAI = AppImport.getCurAppImportNoDefault(AppImport.IMPORT_TYPE_MORE);
			if(AppConfig.getInstance(mActivity).isMoreSupportConductivity() && curAI != null) {
				showConductDialog(curAI);
			} else {
				onClickMore();
			}
		} else if (onClickTab(view)) {
		} else if (view == mFilterView) {
			switchFilter();
		} else if (onClickLoadingFailedImage(view)) {
			
		}
	}

	/**
	 * Tapping an error text on page i re-requests the category list if none is loaded, otherwise
	 * the rings of the category at i.
	 */
	private boolean onClickLoadingFailedImage(View view) {
		for (int i = 0; i < mReqFailedImagePagers.length; i++) {
    		if (mReqFailedImagePagers[i] == view) {
    			if (mCategoryResult == null) {
    				requestCategory(true);
    			} else {            				
    				requestResourcePage(mCategoryResult.getItem(i));
    			}
        		return true;
        	}
    	}
    	
    	return false;
	}


	/**
	 * "More" always counts as valid. A category tab counts as valid only when its rings for the
	 * current filter type are in memory.
	 */
	private boolean checkCurrentDataValid(View currentTab) {
		if (currentTab == mTabViews[4]) {
			return true;
		}
		
		for (int i = 0; i < mTabViews.length - 1; i++) {
			if (currentTab == mTabViews[i]) {
				Column category = (Column) mTabViews[i].getTag();
				if (category != null) {
					QueryColumnResResult ring = getCategoryRingResult(category.id);
					return ring != null;
				}

				return false;
			}
		}
		
		return false;
	}

	/**
	 * Places the popup just below the first tab's indicator and fades in the mask behind it. The
	 * popup is built with the current category list and reused until onPageSelected or the back
	 * key sets it to null.
	 */
	private void onClickMore() {
		if (mCategoryResult != null) {
			AnalyticsUtil.recordEvent(mActivity, "click_taoring_getmore");
			if (mPopWindowYPos <= 0) {
				View tabView = mTabViewTags[0];
				int[] pos = new int[2];
				
				tabView.getLocationInWindow(pos);
				mPopWindowYPos = pos[1] + tabView.getHeight();
			}
			if (mMoreWindow == null) {				
				mMoreWindow = new HomePageMoreCategoryPopupWindow(mActivity,
						mCategoryResult, this);
			}
			
			mMoreWindow.showAtLocation(mTabViews[4], Gravity.LEFT | Gravity.TOP, 0, mPopWindowYPos);
			mIsShowingMore = true;
			
			setCurrentTabDecoration(getTabIndex());
			
			Animation startAnimation = AnimationUtils.loadAnimation(mActivity,
			        R.anim.alpha_in);
			startAnimation.setFillAfter(true);
			mWindowMask.startAnimation(startAnimation);
		}
	}
	
	/**
	 * Returns true for any of the four category tabs, even when it only starts the category
	 * request, so onClick stops looking.
	 */
	private boolean onClickTab(View tab) {
		for (int i = 0; i < mTabViews.length - 1; i++) {
			if (tab == mTabViews[i]) {
				if (mCategoryResult == null) {
					requestCategory(true);
				} else {
					onClickCategoryItem((Column) mTabViews[i].getTag(), i);
				}
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Tapping the page already shown reloads it: from the cache plus a pull refresh, or from the
	 * network when the cache is empty. Tapping another tab only moves the pager; onPageSelected
	 * does the loading.
	 */
	private void onClickCategoryItem(Column category, int index) {
		AppLog.logError("tabdemo", "mViewPager.setCurrentItem");
		if (category == null) {
			toast("此栏目暂时没有资源哟");
			return;
		}
		int cur = mViewPager.getCurrentItem();
		MyApplication.getInstance().setSessionId(WorkCategories.categoryKey(category.id));
		
		if (cur == index) {
			QueryColumnResResult result = CacheForEverHelper.loadCategoryResource(getCategoryRingKey(category.id, mRingType));
			if (result == null) {
				clearCategoryAdapterData(category);
				requestResourcePage(category);
			} else {
				dismissProgressBar();
				
				PullToRefreshListView listView = mRefreshViewPagers[index];
				
				addCategoryRingResult(category.id, result);
				listView.setAdapter(new RingListAdapter(result.wks, mActivity, (ListView) listView.getRefreshableView(), this, this, category, mRingType));
				listView.setRefreshing();
			}
		} else {
			mViewPager.setCurrentItem(index, true);
		}
	}
	
	/**
	 * Last scroll state reported by the pager, -1 when none is pending.
	 */
	private int mViewPagerScrollState = -1;

	@Override
	public void onPageScrollStateChanged(int state) {
		mViewPagerScrollState = state;
	}

	/**
	 * Dragging on the fourth page (position 3) with zero offset means the user is trying to swipe
	 * past the last page, so the "more" UI opens as if its tab were tapped. Resetting the state to
	 * -1 makes this happen once per drag.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (mViewPagerScrollState == ViewPager.SCROLL_STATE_DRAGGING && position == 3 && positionOffset == 0) {
			AppImport curAI = AppImport.getCurAppImportNoDefault(AppImport.IMPORT_TYPE_MORE);
			if(AppConfig.getInstance(mActivity).isMoreSupportConductivity() && curAI != null) {
				showConductDialog(curAI);
			} else {
				onClickMore();
			}
			mViewPagerScrollState = -1;
		}
	}

	/**
	 * Closes the "more" popup, then cancels the previous page's refresh, first-page and append
	 * requests and any download. Only then does it load the new page, so late replies from the old
	 * page are not applied to the new one.
	 */
	@Override
	public void onPageSelected(int position) {
		if (mMoreWindow != null) {
			if (mMoreWindow.isShowing()) {
				mMoreWindow.dismiss();
				mMoreWindow = null;
			}
		}
		
		cancelRefresh();
		
		if (mCategoryResult != null) {
			Column category = mCategoryResult.getItem(position);
			
			if (category != null) {
				StatEventReporter.getInstance().reportActivityStat("3", "淘铃TAB", category.id, category.name, null, null);

				setCurrentTabDecoration(position);
				
				cancelRequestResAndEventPage();
				cancelMoreRequest();
				
				//切换分类时，停止正在进行的下载
				stopDownload();
				checkResourceListValidAndRequest(position);
				
				showOrHideFilter();
				AnalyticsUtil.recordEvent(mActivity, "click_taoring_category");
			}
		}
	}

	/**
	 * While "more" is showing, position becomes 4, so the "more" slot is highlighted instead of
	 * the page's tab. The highlighted text is also pushed as the new title.
	 */
	private void setCurrentTabDecoration(int position) {
		int SelColor = getResources().getColor(R.color.taoringtab_sel);
		int unSelColor = getResources().getColor(R.color.taoringtab_nor);
		position = mIsShowingMore ? mTabViewTags.length - 1 : position;
		for (int i = 0; i < mTabViewTags.length; i++) {
			if (position == i) {
				mTabViewTags[position].setVisibility(View.VISIBLE);
				mTabViews[position].setTextColor(SelColor);
				if(mSlidInterface != null && mTabViews[i].getText() != null){
					mCurTitle = mTabViews[position].getText().toString();
					mSlidInterface.onTitleChanged(mCurTitle);
				}
			} else {
				mTabViews[i].setTextColor(unSelColor);
				mTabViewTags[i].setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Looks in memory first, then the permanent cache, then the network. When data is in memory
	 * and the page's adapter matches the filter type, the adapter is refilled in place; otherwise
	 * a new adapter is created.
	 */
	private void checkResourceListValidAndRequest(int index) {
		if (mCategoryResult == null) {
			requestCategory(true);
		} else {
			Column category = mCategoryResult.getItem(index);
			if (category != null) {
				EventStatHelper.getInstance().reportEvent("2",
						"3",
						"淘铃TAB",
						category.id,
						category.name,
						null, null, "31", "501");//"501"所有子TAB栏下
				
				String categoryId = category.id;
				MyApplication.getInstance().setSessionId(WorkCategories.categoryKey(category.id));
				QueryColumnResResult result = getCategoryRingResult(categoryId);
						
				if (result == null) {
					//内存中找不到对应数据，读取缓存
					result = CacheForEverHelper.loadCategoryResource(getCategoryRingKey(categoryId, mRingType));
					if (result == null) {
						clearCategoryAdapterData(category);
						requestResourcePage(category);
					} else {
						PullToRefreshListView listView = mRefreshViewPagers[index];
						addCategoryRingResult(category.id, result);
						listView.setAdapter(new RingListAdapter(result.wks, mActivity, (ListView) listView.getRefreshableView(), this, this, category, mRingType));
						listView.setRefreshing();
					}
				} else {		
					RingListAdapter adapter = getAdapterByIndex(index);
					if (adapter != null && adapter.getCategoryName() == mRingType) {
						adapter.setItems(result.wks, true);
						showListView(index);
					} else {						
						PullToRefreshListView listView = mRefreshViewPagers[index];
						listView.setAdapter(new RingListAdapter(result.wks, mActivity, (ListView) listView.getRefreshableView(), this, this, category, mRingType));
					}
				}
			}
		}
	}
	
	/**
	 * 显示加载等待框
	 * 
	 * @param id 请求类型
	 */
	public void showProgressBar(int id) {
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.setTag(Integer.valueOf(id));
		// The timer is keyed by the request id; dismissProgressBar stops it using the id stored in
		// the tag.
		startTimer(id, 0);
	}

	/**
	 * 隐藏加载等待框
	 */
	public void dismissProgressBar() {
		mProgressBar.setVisibility(View.GONE);
		
		Integer id = (Integer) mProgressBar.getTag();
		if (id != null) {
			stopTimer(id.intValue());
		}
	}

	/**
	 * 是否正在请求
	 * @return
	 */
	public boolean isRequesting() {
		// The progress bar's visibility is the only record of a pending visible request.
		return mProgressBar.getVisibility() == View.VISIBLE;
	}

	/**
	 * 取消当前请求
	 */
	public void cancelProgressBar() {
		// Cancels whichever request id the progress bar was tagged with.
		try {
			Integer id = (Integer) mProgressBar.getTag();
			if (id != null) {
				onCancelRequest(id.intValue());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back first closes an open "more" popup, then cancels a visible request. Returning false lets
	 * the activity handle back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}

		// 更多分类菜单打开时，按返回键关闭菜单
		if (mMoreWindow != null) {
			if (mMoreWindow.isShowing()) {
				mMoreWindow.dismiss();
				mMoreWindow = null;
				return true;
			}
		}
		
		if (isRequesting()) {
			mProgressBar.setVisibility(View.GONE);
			cancelProgressBar();
			return true;
		}
		return false;
	}

	/**
	 * Works only on the visible page. The error text is inflated from the page's stub the first
	 * time and reused after that. The list is made invisible rather than gone, and a resID of 0 or
	 * less keeps the previous text.
	 */
	private void showNetworkFailedImage(int resID) {
		int index = getTabIndex();
		if (index >= 0 && index < 4) {
			if (mEmptyViewStubs[index] == null) {
				mTabPagers[index] = mLayoutInflater.inflate(R.layout.refresh_listview, null);
				mEmptyViewStubs[index] = (ViewStub) mTabPagers[index].findViewById(R.id.view_stub);
			}
			if (mReqFailedImagePagers[index] == null) {
				mReqFailedImagePagers[index] = (TextView) mEmptyViewStubs[index].inflate();
				mEmptyViewStubs[index] = null;
				mReqFailedImagePagers[index].setOnClickListener(this);
			}
			
			mReqFailedImagePagers[index].setVisibility(View.VISIBLE);
			if (resID > 0) {
				mReqFailedImagePagers[index].setText(resID);
			}
			
			if (mRefreshViewPagers != null) {
                if (mRefreshViewPagers[index] != null) {
                    mRefreshViewPagers[index].setVisibility(View.INVISIBLE);
                }
            }
		}
	}
	
	private void showListView() {
		showListView(getTabIndex());
	}
	
	/**
	 * Undoes showNetworkFailedImage for the given page.
	 */
	private void showListView(int index) {
		if (index >= 0 && index < mReqFailedImagePagers.length) {
			if (mReqFailedImagePagers[index] != null) {
				mReqFailedImagePagers[index].setVisibility(View.GONE);
			}
			mRefreshViewPagers[index].setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Sizes the tab buttons from the measured width of each category name at 15 dip. With more
	 * than four categories, the first four fill tabs 0 to 3 and the leftover screen width is split
	 * into five equal paddings, one per tab including "more". With four or fewer, only that many
	 * tabs are shown, no "more" tab, and the pages are rebuilt to match the count.
	 */
	private void initTabViews() {
		final int HORIZONTAL_PADDING_DEF = 20;
		final int HORIZONTAL_PADDING_MIN = 20;
		int horizontalPadding = HORIZONTAL_PADDING_DEF;
		final int MAX_TAB = 4;
		
		final int CATEGOTY_SIZE = mCategoryResult.size();
		List<Column> category = mCategoryResult.cols;
		if (mTabTextPaint == null) {
			mTabTextPaint = new Paint();
			mTabTextPaint.setTextSize(DensityUtils.dipToPixelsCopy(15.0F, ScreenUtils.getScreenDensity(mActivity)));
		}
		
		// Ten slots, more than either branch fills.
		int[] textWidths = new int[MAX_TAB * 2 + 2];
		int i = 0;
		if (CATEGOTY_SIZE > MAX_TAB) {
			//top4栏
			int width = 0;
			for (i = 0; i < CATEGOTY_SIZE && i < MAX_TAB; i++) {
				Column item = category.get(i);				
				String name = item.name;
				if (i == 0 && mSlidInterface != null) {
					mCurTitle = name;
					mSlidInterface.onTitleChanged(mCurTitle);
				}
				textWidths[i] = (int) mTabTextPaint.measureText(name, 0, name.length());
				width += textWidths[i];
				mTabViews[i].setText(name);
				mTabViews[i].setTag(item);
			}
			
			if (mMoreTextLength <= 0) {
				mMoreTextLength = (int) mTabTextPaint.measureText("更多", 0, "更多".length());
			}
			
			width += mMoreTextLength;
			
			//根据剩余空间决定TAB按钮的水平padding
			int controlWidth = ScreenUtils.getScreenWidth(mActivity);
			// Example: screen 1080, four names of 90 px plus "more" at 60 px gives width 420 and
			// padding (1080 - 420) / 5 = 132 px per tab.
			horizontalPadding = (controlWidth - width) / (MAX_TAB + 1);
			AppLog.logError("", "spaceWidth = " + horizontalPadding);
			//自动压缩铃声按钮文字宽度
			if (horizontalPadding < HORIZONTAL_PADDING_MIN) {
				// Shrinks only names wider than "more", in proportion to their width. Example:
				// screen 1080, names 300, 300, 250, 190 and "more" 60 give width 1100 and padding
				// (1080 - 1100) / 5 = -4 px. The overflow is 1100 - 1080 + 20 * 5 = 120 over a sum
				// of 1040, so the cuts are 34, 34, 28 and 21 px.
				int textSizeToScale = width - controlWidth + HORIZONTAL_PADDING_MIN * (MAX_TAB + 1);
				int textWidthSum = 0;
				for (int m = 0; m < i; m++) {
					if (textWidths[m] > mMoreTextLength) {
						textWidthSum += textWidths[m];
					}
				}
				
				for (int m = 0; m < i; m++) {
					if (textWidths[m] > mMoreTextLength) {
						int cutWidth = (textSizeToScale * textWidths[m]) / textWidthSum;
						textWidths[m] = textWidths[m] - cutWidth;
					}
				}
				horizontalPadding = HORIZONTAL_PADDING_MIN;
			}
			
			for (int m = 0; m < i; m++) {
				ViewGroup.LayoutParams p = mTabLayouts[m].getLayoutParams();
				p.width = textWidths[m] + horizontalPadding;
				mTabLayouts[m].setLayoutParams(p);
			}
			
			//设置 更多 按钮宽度
			ViewGroup.LayoutParams p = mTabLayouts[MAX_TAB].getLayoutParams();
			p.width = mMoreTextLength + horizontalPadding;
			mTabLayouts[MAX_TAB].setLayoutParams(p);
			
		} else {
			//中间对齐
			for (i = 0; i < 5; i++) {	
				mTabLayouts[i].setVisibility(View.GONE);
			}
			
			int width = 0;
			for (i = 0; i < CATEGOTY_SIZE; i++) {	
				mTabLayouts[i].setVisibility(View.VISIBLE);
				Column item = category.get(i);
				String name = item.name;
				if (i == 0 && mSlidInterface != null) {
					mCurTitle = name;
					mSlidInterface.onTitleChanged(mCurTitle);
				}
				textWidths[i] = (int) mTabTextPaint.measureText(name, 0, name.length());
				width += textWidths[i];
				mTabViews[i].setText(name);
				mTabViews[i].setTag(item);
			}
			
			int controlWidth = ScreenUtils.getScreenWidth(mActivity);
				// Same sizing as above, but divided among the visible categories only, since no
				// "more" tab is shown.
				horizontalPadding = (controlWidth - width) / CATEGOTY_SIZE;
				AppLog.logError("", "spaceWidth = " + horizontalPadding);
				if (horizontalPadding < HORIZONTAL_PADDING_MIN) {
					int textSizeToScale = width - controlWidth + HORIZONTAL_PADDING_MIN * CATEGOTY_SIZE;
					int textWidthSum = 0;
					for (int m = 0; m < i; m++) {
						if (textWidths[m] > mMoreTextLength) {
							textWidthSum += textWidths[m];
						}
					}
					
					for (int m = 0; m < i; m++) {
						if (textWidths[m] > mMoreTextLength) {
							int cutWidth = (textSizeToScale * textWidths[m]) / textWidthSum;
							textWidths[m] = textWidths[m] - cutWidth;
						}
					}
					
					horizontalPadding = HORIZONTAL_PADDING_MIN;
				}
				for (int m = 0; m < i; m++) {
					ViewGroup.LayoutParams p = mTabLayouts[m].getLayoutParams();
					p.width = textWidths[m] + horizontalPadding;
					mTabLayouts[m].setLayoutParams(p);
				}
			
			// With fewer pages than the default four, the pager gets a fresh adapter holding
			// exactly one page per category.
			mViewPagerAdapter = null;
			
			List<View> list = new ArrayList<View>();
            for (i = 0; i < CATEGOTY_SIZE; i++) {
                mTabPagers[i] = mLayoutInflater.inflate(R.layout.refresh_listview, null);
                mEmptyViewStubs[i] = (ViewStub) mTabPagers[i].findViewById(R.id.view_stub);
                mRefreshViewPagers[i] = (PullToRefreshListView) mTabPagers[i].findViewById(R.id.list_view);
                ((ListView) mRefreshViewPagers[i].getRefreshableView()).setFastScrollEnabled(false);
                list.add(mTabPagers[i]);
                
                mRefreshViewPagers[i].setOnRefreshListener(this);
                mRefreshViewPagers[i].setOnScrollListener(this);
            }
            
            mViewPagerAdapter = new MyPagerAdapter(list);
            mViewPager.setAdapter(mViewPagerAdapter);
		}
	}
	
	/**
	 * When a result is already in memory, this asks for the page after it. If that result says
	 * there are no more pages, it returns without sending anything and leaves the progress bar
	 * hidden. Without a result it asks for the first page.
	 */
	private void requestResourcePage(Column categoryItem) {
		showListView();
		if (categoryItem != null) {
			if (!mIsRequest) {
				mCurrentCategoryItem = categoryItem;

				QueryColumnResResult result = getCategoryRingResult(categoryItem.id);
				PagedRequest request = new QueryColumnResRequest(categoryItem.id);
				if (result != null) {
					if (result.hasMore()) {
						request.setPage(String.valueOf(result.pageIndex + 1));
						request.setPageId(result.pageId);
					} else {
						return;
					}
				}
				queryHelper = new VolleyRetryHelper(request, this).execute(0L);
				showProgressBar(request.getRequestTypeId());
				mIsRequest = true;
			}
		}
	}

	/**
	 * Clears mIsRequest even without a helper, so the next requestResourcePage can send.
	 */
	private void cancelRequestResAndEventPage() {
		if (queryHelper != null) {
			queryHelper.cancel();
			queryHelper = null;
		}
		
		mIsRequest = false;
		dismissProgressBar();
	}
	
	/**
	 * On failure or an empty reply, falls back to the cached copy and shows a filter-specific
	 * error only when that is missing too. On success the result is stored in memory and in the
	 * cache under mCurrentCategoryItem, and a new adapter goes onto the visible page. Pull-up is
	 * enabled only when more pages exist.
	 */
	private void onRequestResourcePage(QueryColumnResResult result) {
		dismissProgressBar();
		mIsRequest = false;
		if (mCurrentCategoryItem == null) {
            mRefreshViewPagers[getTabIndex()].onRefreshComplete();
        } else {
            int index = getTabIndex();
            
            // When the playing category is on screen, the base class is told the play list
            // changed.
            if (mCurPlayCategory == index) {
                setPlayNotifiExitSecPgFlag();
            }
            if (result == null || !result.requestSuccess() || result.size() <= 0) {
                QueryColumnResResult cacheRS = CacheForEverHelper.loadCategoryResource(getCategoryRingKey(
                        mCurrentCategoryItem.id, mRingType));
                if (cacheRS == null) {
                    if ("1".equals(mRingType)) {
                        showNetworkFailedImage(R.string.nolvzuanring);
                    } else {
                        showNetworkFailedImage(R.string.net_fail_tip);
                    }
                } else {            
                    addCategoryRingResult(mCurrentCategoryItem.id, cacheRS);
                    PullToRefreshListView listView = mRefreshViewPagers[index];
                    listView.setAdapter(new RingListAdapter(cacheRS.wks, mActivity, (ListView) listView.getRefreshableView(), this, this, mCurrentCategoryItem, mRingType));
                }       
                mRefreshViewPagers[index].onRefreshComplete();
            } else {
                addCategoryRingResult(mCurrentCategoryItem.id, result);
                CacheForEverHelper.saveCategoryResource(getCategoryRingKey(mCurrentCategoryItem.id, mRingType), result);
                
                PullToRefreshListView listView = mRefreshViewPagers[getTabIndex()];
                listView.setAdapter(new RingListAdapter(result.wks, mActivity, (ListView) listView.getRefreshableView(), this, this, mCurrentCategoryItem, mRingType));
                mRefreshViewPagers[index].onRefreshComplete();
    
                if (result.hasMore()) {
                    mRefreshViewPagers[index].setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    mRefreshViewPagers[index].setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
		}
	}
	
	/**
	 * Moves the category the user picked in the "more" popup into the third tab. Example: with A B
	 * C D E F and index 4, E is removed and inserted at 2, giving A B E C D F, so the tabs read A
	 * B E C. All requests, the download and playback stop first, because pages 2 and 3 now show
	 * different categories.
	 */
	public void moveDataToRight(int index) {
		if (mCategoryResult == null || index >= mCategoryResult.size()) {
			return;
		}
		cancelRefresh();
		cancelRequestResAndEventPage();
		cancelMoreRequest();
		cancelProgressBar();
		
		//停止下载
		stopDownload();
		//停止播放
		stopPlayer2();
		
		List<Column> list = mCategoryResult.cols;
		Column category = list.remove(index);
		if (category != null) {
			list.add(2, category);
			resetCategoryAdapter();

			String categoryId = category.id;
			boolean isRes = false;
			
			QueryColumnResResult result = getCategoryRingResult(categoryId);
			if (result == null || CollectionUtils.isEmpty(result.wks)) {
				isRes = true;
			}
			
			initTabViews();
			showOrHideFilter();
			
			// If page 2 is already visible no page change fires, so its data is loaded here;
			// otherwise setCurrentItem(2) lets onPageSelected load it.
			if (getTabIndex() == 2) {
				if (isRes) {
					// 内存中找不到对应数据，读取缓存
					result = CacheForEverHelper.loadCategoryResource(getCategoryRingKey(categoryId, mRingType));
					if (result == null) {
						requestResourcePage(category);
					} else {
						PullToRefreshListView listView = mRefreshViewPagers[2];
						addCategoryRingResult(category.id, result);
						listView.setAdapter(new RingListAdapter(
								result.wks, 
								mActivity,
								(ListView) listView.getRefreshableView(),
								this, this, 
								category, mRingType));
						listView.setRefreshing();
					}
				} else {
					showListView(2);
				}
				AnalyticsUtil.recordEvent(mActivity, "click_taoring_category");
				EventStatHelper.getInstance().reportEvent("2",
						"3", "淘铃TAB", category.id, category.name, null, null, "31", "501");// "501"所有子TAB栏下
			} else {				
				mViewPager.setCurrentItem(2);
			}
			setCurrentTabDecoration(2);
		}
	}
	
	/**
	 * 重新设置第2、3个分类的Adapter
	 */
	private void resetCategoryAdapter() {
		final int Max_Category_Num = 4;
		for (int i = 2; i < Max_Category_Num; i++) {
			Column category = mCategoryResult.getItem(i);
			if (category != null) {
				QueryColumnResResult result = getCategoryRingResult(category.id);
				if (result == null) {
					mRefreshViewPagers[i].setAdapter(null);
				} else {
					RingListAdapter adapter = new RingListAdapter(result.wks, mActivity, (ListView) mRefreshViewPagers[i].getRefreshableView(), this,
							this,
							category, mRingType);
					mRefreshViewPagers[i].setAdapter(adapter);
				}
			} else {
				break;
			}
		}
	}
	
	/**
	 * Keeps the cached order only when the new list has exactly the same ids and names. removeItem
	 * takes each matched column out of newCategory, so an empty newCategory at the end means
	 * everything matched. Any size, id or name difference sets mCategoryListChanged and keeps the
	 * server order from the copy.
	 */
	private void reorderCategoryItems(QueryColumnListResult newCategory) {
		if (newCategory == null || newCategory.isEmpty()) {
			return;
		}
		
		mCategoryListChanged = false;
		QueryColumnListResult oldCategory = CacheForEverHelper.loadCategory();
		if (oldCategory == null || oldCategory.isEmpty()) {
			return;
		}
		
		List<Column> cacheList = oldCategory.cols;
		int cacheSize = cacheList.size();
		if (cacheSize != newCategory.size()) {
			mCategoryListChanged = true;
			return;
		}
		List<Column> copyOfList = newCategory.getCategoryCopyList();
		for (int i = 0; i < cacheSize; i++) {
			Column oldColumn = cacheList.get(i);
			if (oldColumn == null) {
				break;
			}
			
			Column newColumn = newCategory.removeItem(oldColumn.id);
			if (newColumn == null) {
				mCategoryListChanged = true;
				break;
			}
			
			cacheList.remove(i);
			cacheList.add(i, newColumn);
			if (oldColumn.name != null && !oldColumn.name.equals(newColumn.name)) {
				mCategoryListChanged = true;
				break;
			}
		}
		
		if (newCategory.isEmpty() && !mCategoryListChanged) {
			newCategory.setCategoryList(cacheList);
		} else {
			mCategoryListChanged = true;
			newCategory.setCategoryList(copyOfList);
		}
	}
	
	@Override
	protected void onPlayerError(String errMsg) {
		super.onPlayerError(errMsg);
		notifyAllAdaptersNonePlay();
	}
	
	/**
	 * The ad load and the play counter run only for playback the user started by tapping
	 * (mIsClickPlay). The list repaint is delayed 250 ms.
	 */
	@Override
	protected void onPlayerStarted(int eventType) {
		if (mIsClickPlay) {
			loadPlayringAD();
			RingOptStore.incrementRingPlayIndex();
			mIsClickPlay = false;
		}
		runOnUiThreadDelay(new Runnable() {
			
			@Override
			public void run() {
				notifyAllAdapters();
				
			}
		}, 250);
	}

	/**
	 * new Handler() binds to the calling thread's looper, so this must be called from a thread
	 * that has one.
	 */
	private void runOnUiThreadDelay(Runnable r, int dealyMillis) {
		new Handler().postDelayed(r, dealyMillis);
	}

	@Override
	protected void onPlayerStopped() {
		super.onPlayerStopped();
		notifyAllAdapters();
	}
	/**
	 * 正常播放状态更新UI
	 */
	private void notifyAllAdapters() {
		for (int i = 0; i < mRefreshViewPagers.length; i++) {
			try {
				if (mRefreshViewPagers[i] == null) {
					continue;
				}
				ListAdapter adapter = mRefreshViewPagers[i].getRefreshableView().getAdapter();
				if (adapter == null) { 
					continue; 
				}
				HeaderViewListAdapter headAdapter = (HeaderViewListAdapter) adapter;
				if (headAdapter == null) {
					continue;
				}
				BaseAdapter curAdapter = (BaseAdapter) headAdapter
						.getWrappedAdapter();
				if (curAdapter == null) {
					continue;
				}

				curAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 错误播放状态更新UI
	 */
	private void notifyAllAdaptersNonePlay() {
		for (int i = 0; i < mRefreshViewPagers.length; i++) {
			try {
				RingListAdapter adapter = getAdapterByIndex(i);
				if (adapter == null) { 
					continue; 
				}
				
				if (adapter == null || !(adapter instanceof RingListAdapter)) {
					continue;
				}
							
				((RingListAdapter) adapter).setPlayingPosition(-1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Records the tapped ring and adapter so onClickNotificationPlay can replay it. The visible
	 * page index becomes the play category.
	 */
	@Override
	public void onClickPlay(RingListAdapter adapter, int position, RingResItem item, Object categoryItem) {
		mIsClickPlay = true;
		mCurPlayRingResItem = item;
		mCurPlayAdapter = adapter;
		playRing(adapter, getTabIndex(), position, item, (Column)categoryItem);
	}
	
	@Override
	public void onClickNotificationPlay() {
		if (mCurPlayAdapter != null && mCurPlayRingResItem != null && mPlayingCategory != null) {
			playRing(mCurPlayAdapter, mCurPlayCategory, mCurPlayIndex, mCurPlayRingResItem, mPlayingCategory);
		}
	}
	
	/**
	 * Only a playOrStop result of 1 updates state. The played category also becomes the opened
	 * one. Moving to another row or category stops any download and puts the adapter back in
	 * operation mode 0.
	 */
	private void playRing(RingListAdapter adapter, int curIndex, int index, RingResItem item, Column playingCategory) {
		int playOrStop = playOrStop(new PlayableItemLabel(playingCategory, index), curIndex, index);
		if (playOrStop == 1) {
			mPlayingCategory = playingCategory;
			//切换展开项
			Column lastOpenning = mOpeningCategory;
			mOpeningCategory = playingCategory;
			int lastPlayingPos = adapter.getSelectedPosition();
			adapter.setPlayingPosition(index);
			if (lastPlayingPos != index || playingCategory != lastOpenning) {
				stopDownload();
				adapter.setOperationMode(0);
			}
			adapter.setPlayingItem(mCurPlayItem);
			analyse(item, "101");
		}
	}
	
	/**
	 * Reports with mOpeningCategory's id and name, so callers must run after that field is set.
	 */
	private void analyse(RingResItem item, String eventCode) {
		// 必须用当前铃声结果集的loc
		EventStatHelper.getInstance().reportCtgRingEvent("1",
				mOpeningCategory.id, mOpeningCategory.name,
				item.getId(),
				item.getTitle(),
				eventCode);
	}

	public void onClickRingItem(RingListAdapter adapter, int position,
			RingResItem item, Object categoryItem) {
		onClickPlay(adapter, position, item, categoryItem);
	}

	/**
	 * 喜欢/取消喜欢铃声
	 */
	private void enjoyRing() {
		if (mEnjoyRingMark == null) {
			return;
		}
		
		final RingResItem ringItem = mEnjoyRingMark.mRingItem;
		if (ringItem == null) {
			return;
		}

		final BackgroundRequestPool requestPool = MyApplication.getInstance().getRequestPool();
		mIsRingEnjoy = ringItem.isLike();
		ringItem.setLike(!mIsRingEnjoy);
		
		if (mIsRingEnjoy) {
			ringItem.addLikeCount(-1);
		} else {
			ringItem.addLikeCount(1);
		}
		mEnjoyRingMark.mAdapter.notifyDataSetChanged();

		String userid = SessionManager.getInstance().getConfigInfo().getUserId();
		SetOrCancelLikeRequest mRequest = new SetOrCancelLikeRequest(userid, ringItem.getId(), "5", !mIsRingEnjoy);
		String errMsg = mIsRingEnjoy ? String.format(getString(R.string.ring_dislike_failed), ringItem.getTitle())
									: String.format(getString(R.string.ring_like_failed), ringItem.getTitle());
		requestPool.submit(mRequest, errMsg, mEnjoyRingMark, this);
	}
	
	private EnjoyRingItemLabel replaceEnjoyItemLabel(Column category, int index, RingResItem item, RingListAdapter adapter) {
		mEnjoyRingMark = new EnjoyRingItemLabel(category, index, item, adapter);
		return mEnjoyRingMark;
	}

	/**
	 * Collapses and clears the selection in every list except the given adapter.
	 */
	private void resetOpenningIndexExcept(int position, ListAdapter adapter) {
		for (int i = 0; i < this.mRefreshViewPagers.length; i++) {
			ListAdapter headlistAdapter =  mRefreshViewPagers[i].getRefreshableView().getAdapter();
			if (headlistAdapter == null) {
				continue;
			}
			
			BaseAdapter listAdapter = (BaseAdapter) ((HeaderViewListAdapter) headlistAdapter).getWrappedAdapter();
			if ((listAdapter instanceof RingListAdapter) && listAdapter != adapter) {
				((RingListAdapter) listAdapter).setOperationMode(0);
				((RingListAdapter) listAdapter).clearSelection();
			}
		}
	}
	
	/**
	 * Opening a row in another category collapses all other lists. Tapping another row in the same
	 * category moves the selection. Tapping the open row again closes it and clears
	 * mOpeningCategory. Each case stops a running download first.
	 */
	@Override
	public void onClickOpen(RingListAdapter adapter, int position, RingResItem item, Object categoryItem) {
		stopDownload();
		
		Column category = (Column) categoryItem;
		if (mOpeningCategory != category) {
			mOpeningCategory = category;
			adapter.setOperationMode(0);
			adapter.selectPosition(position);
			resetOpenningIndexExcept(-1, adapter);
			notifyAllAdapters();//其他切回未展开非下载状态
		} else if (adapter.getSelectedPosition() != position) { 
			mOpeningCategory = category;
			adapter.setOperationMode(0);
			adapter.selectPosition(position);
		} else {
			mOpeningCategory = null;
			adapter.setOperationMode(0);
			adapter.selectPosition(-1);
		}
	}

	/**
	 * 停止下载
	 */
	private void stopDownload() {
		if (this.mWebDownload != null) {
			mWebDownload.cancel();
			this.mWebDownload = null;
		}
	}

	/**
	 * Uses mDownloadingItem, not the URL passed to onDownloadRingring. The file lands in the ring
	 * directory under the title, the same path onDownloadCompleted reads. The progress counter
	 * restarts for the new task.
	 */
	private void startDownload() {
		String url = getDownloadUrl(mDownloadingItem);
 		if (url != null) {
 			
 			String title = getRingTitle(mDownloadingItem, url);
 			mMusicItem = new WebMusicItem();
 			mMusicItem.setFileDownloadUrl(url);
 			mMusicItem.setFileName(title);
 			mWebDownload = new MusicDownloadTask(mMusicItem, mActivity, StoragePaths.getInstance().getRingDir(), true);
 			mWebDownload.setListener(this);
 			mWebDownload.startTask();
			mProgressTick = 0;
 		}
	}

	
	@Override
	public void onClickSetColorRing(RingListAdapter adapter, int index, RingResItem item, Object categoryItem) {
		if (item != null) {
			setColorRing(item, false, index);
		}
	}

	/**
	 * Any running download stops even when there is no network. The base-class setLocalRing call
	 * continues the flow; the actual transfer starts in onDownloadRingring.
	 */
	@Override
	public void onClickDownload(RingListAdapter adapter, int index, RingResItem item, Object categoryItem, int setType) {
		mSetType = setType;
		stopDownload();
		if (NetworkUtils.isNetworkAvailable(mActivity)) {
			mDownloadingItem = item;
			setLocalRing("4", item);
			analyse(item, "103");
		}
	}
	
	/**
	 * Ignored when no category is open, because the progress shows in that category's list. A null
	 * or blank URL only shows a failure toast.
	 */
	@Override
	public void onDownloadRingring(final String downloadUrl) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int openIndex = getCategoryIndex(mOpeningCategory);
				if (openIndex < 0) {
					return;
				}
				if (downloadUrl == null || "".equals(downloadUrl.trim())) {
					toast(R.string.set_failed);
				} else {
					if (NetworkUtils.isNetworkAvailable(mActivity)) {
						startDownload();
						RingListAdapter adapter = getAdapterByIndex(openIndex);
						if (adapter != null) {
							adapter.resetDownloadProgress();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Switches the open list to the downloading mode (1) with zero progress.
	 */
	@Override
	public void onDownloadStarted(WebMusicItem item) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int openIndex = getCategoryIndex(mOpeningCategory);
				if (openIndex >= 0) {
					RingListAdapter adapter = getAdapterByIndex(openIndex);
					if (adapter != null) {
						adapter.setDownloadProgress(0, 0);
						adapter.setOperationMode(1);
					}
				}
			}
		});
	}
	
	
	/**
	 * Snapshots the play context for the share flow. mIsShareRingPlaying is true only when this
	 * exact row on the visible page is the item playing now.
	 */
	public void onClickShare(RingListAdapter adapter, int index,
			RingResItem item, Object categoryItem) {
		mCurPlayDetailData = new TaoRingPlayDetailData(getTabIndex(), index, adapter, new RingPlayAtNotificationManager.NotificationRingItem(
				mOpeningCategory.id, item.getId(), item.getTitle(), item.mSinger, item),
				(Column) categoryItem, item);
		
		PlayState playState = getPlayer().getState();
		PlayableItem playableItem = getPlayer().getCurrentItem();
		
		if (mCurPlayCategory == getTabIndex() 
				&& mCurPlayIndex == index 
				&& playState == PlayState.PLAYING 
				&& playableItem == mCurPlayItem) {
			mIsShareRingPlaying = true;
		} else {
			mIsShareRingPlaying = false;
		}
		mShareRingLabel = new EnjoyRingItemLabel((Column) categoryItem, index, item, adapter);
	}

	private void shareRingItem(RingResItem ringItem) {
	}
	
	/**
	 * Snapshots the play context and opens the ring detail page for the opened category.
	 */
	public void onClickComment(RingListAdapter adapter, int index,
			RingResItem item, Object categoryItem) {
		mCurPlayDetailData = new TaoRingPlayDetailData(getTabIndex(), index, adapter, new RingPlayAtNotificationManager.NotificationRingItem(
				mOpeningCategory.id, item.getId(), item.getTitle(), item.mSinger, item),
				(Column) categoryItem, item);
		
		gotoRingDetailActivity(item, getTabIndex(), index, true, "category",
				mOpeningCategory.id, mOpeningCategory.name);
	}

	

	/**
	 * Mode 1 (downloading) pauses by cancelling the task and switching to mode 2. Any other mode
	 * starts a new task from the beginning.
	 */
	@Override
	public void onClickDownloadCtrl(RingListAdapter adapter, int index,
			RingResItem item, Object categoryItem) {
		if (adapter.getOperationMode() == 1) {
			stopDownload();
			adapter.setOperationMode(2);
		} else {
			startDownload();
			adapter.setOperationMode(1);
		}
	}

	@Override
	public Column getOpenningCategoryTag() {
		return mOpeningCategory;
	}

	/**
	 * Only one append request may be pending. The request type id is negated, so its reply arrives
	 * as -243 and is merged instead of replacing the list. Example: with pageIndex 2 in memory,
	 * page "3" is requested with the stored pageId. Returns false when nothing was sent, so the
	 * caller can close the spinner.
	 */
	public boolean requestMoreResource(int index) {
		if (mCategoryResult == null || mIsRequestingMore) {
			return false;
		}
		
		boolean sent = false;
		Column category = mCategoryResult.getItem(index);
		if (category != null) {
			String categoryId = category.id;
			if (categoryId != null) {
				QueryColumnResResult result = getCategoryRingResult(categoryId);
				if (result != null) {
					if (result.hasMore()) {
						int pageIndex = result.getPageIndex();
						String pageId = result.getPageId();
								
						PagedRequest request = new QueryColumnResRequest(category.id);
						request.setPage(String.valueOf(pageIndex + 1));
						request.setPageId(pageId);
						request.setRequestTypeId(-request.getRequestTypeId());
						
						queryMoreHelper = new VolleyRetryHelper(request, this).execute(0L);
						mCurrentCategoryItem = category;
						startTimer(request.getRequestTypeId(), 0);
						sent = true;
						mIsRequestingMore = true;
					}
				}
			}
		}
		
		return sent;
	}

	/**
	 * Closes the spinners on all four pages, since any of them may have started the append.
	 */
	private void cancelMoreRequest() {
		if (queryMoreHelper != null) {
			queryMoreHelper.cancel();
			queryMoreHelper = null;
		}
		mIsRequestingMore = false;
		stopTimer(-243);
		
		for (int i = 0; i < mRefreshViewPagers.length; i++) {
			mRefreshViewPagers[i].onRefreshComplete();
		}
	}
	
	/**
	 * Stops the 243 timer and closes all spinners; mIsRequest is left as is.
	 */
	private void cancelRefresh() {
		if (queryHelper != null) {
			queryHelper.cancel();
			queryHelper = null;
		}
		stopTimer(243);
		
		for (int i = 0; i < mRefreshViewPagers.length; i++) {
			mRefreshViewPagers[i].onRefreshComplete();
		}
	}
	
	/**
	 * Always asks for page "0" with no page id, so the reply replaces the list through
	 * onRequestResourcePage. It does not check or set mIsRequest.
	 */
	private boolean refreshRingList(int index) {
		if (mCategoryResult == null) {
			return false;
		}
		
		boolean sent = false;
		Column category = mCategoryResult.getItem(index);
		if (category == null) {
			toast("此栏目暂时没有资源哟");
		} else {
			PagedRequest request = new QueryColumnResRequest(category.id);
			request.setPage("0");
			request.setPageId(null);
			queryHelper = new VolleyRetryHelper(request, this).execute(0L);
			mCurrentCategoryItem = category;
			startTimer(request.getRequestTypeId(), 0);
			sent = true;
		}
		
		return sent;
	}

	public RingListAdapter getDownloadAdapter() {
		return getAdapterByCategoryItem(mOpeningCategory);
	}
	
	public RingListAdapter getAdapterByCategoryItem(Column category) {
		int index = getCategoryIndex(category);
		return index < 0 ? null : getAdapterByIndex(index);
	}
	
	private void clearCategoryAdapterData(Column category) {
		RingListAdapter adapter = getAdapterByCategoryItem(category);
		if (adapter != null) {
			adapter.setItems(null, true);
		}
	}
	
	/**
	 * Valid only for indexes below the page count of four; a negative index returns null.
	 */
	public RingListAdapter getAdapterByIndex(int index) {
		if (index < 0) {
			return null;
		}
		
		ListAdapter adapter = mRefreshViewPagers[index].getRefreshableView().getAdapter();
		if (adapter != null) {
			HeaderViewListAdapter headAdapter = (HeaderViewListAdapter) adapter;
			if (headAdapter != null) {
				adapter = headAdapter.getWrappedAdapter();
				if (adapter instanceof RingListAdapter) {
					return (RingListAdapter) adapter;
				}
			}
		}
		
		return null;
	}

	/**
	 * Runs on the download thread. The adapter is looked up before posting to the UI thread.
	 * Updates are skipped while the list is paused in mode 2, so the shown progress stays frozen.
	 */
	@Override
	public void onProgress(WebMusicItem item) {
		if (item != null && mActivity != null) {
			final int current = item.getCurrentDownloadingSize();
			final int total = item.getFileLength();
			AppLog.logError("XXXXX", "进度：" + current + "/" + total);
			final RingListAdapter adapter = getDownloadAdapter();
			if (adapter != null) {
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (adapter.getOperationMode() != 2) {
							AppLog.logError("tabdemo", "下载进度：" + current +"/" + total);
							adapter.setDownloadProgress(current, total);
							mProgressTick = (mProgressTick + 1) % PROGRESS_STEP;
						}
					}
				});
			}
		}
	}

	/**
	 * Resets the open list to mode 0 with zero progress. isConnection picks which message is
	 * shown.
	 */
	@Override
	public void onError(final boolean isConnection) {
		final RingListAdapter adapter = getDownloadAdapter();
		if (adapter != null) {
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					adapter.setDownloadProgress(0, 0);
					AppLog.logError("XXXXX", "onError设置为DOWNLOAD_SELECT");
					adapter.setOperationMode(0);
					if (isConnection) {
						toast(R.string.system_busy, "TaoRingTabFragment::6");
					} else {
						toast(R.string.network_disable_please_check_it, "TaoRingTabFragment::8");
					}
				}
			});
		}
	}

	@Override
	public void onSdcardSpaceError() {
		final RingListAdapter adapter = getDownloadAdapter();
		if (adapter != null) {
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					adapter.setDownloadProgress(0, 0);
					AppLog.logError("XXXXX", "onSdcardSpaceError设置为DOWNLOAD_SELECT");
					adapter.setOperationMode(0);
					
					toast(R.string.sd_no_storage_tips, "TaoRingTabFragment::5");
				}
			});
		}
	}

	@Override
	public void onSdcardInvalid() {
		final RingListAdapter adapter = getDownloadAdapter();
		if (adapter != null) {
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					adapter.setDownloadProgress(0, 0);
					AppLog.logError("XXXXX", "onSdcardInvalid设置为DOWNLOAD_SELECT");
					adapter.setOperationMode(0);
					
					toast(R.string.please_check_sd, "TaoRingTabFragment::7");
				}
			});
		}
	}

	@Override
	public void onProgressMax() {
		
	}

	/**
	 * Mode 0 only adds the file to the media store under the AppConfig check, then shows the
	 * completion toast. Other modes apply the file with RingSetter, trying the fallback when the
	 * first call does not return 1. result stays -1 for paths that report later (dialog,
	 * contacts), so no toast is shown for them.
	 */
	@Override
	public void onDownloadCompleted() {
		final RingListAdapter adapter = getDownloadAdapter();
		if (adapter != null && mMusicItem != null && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					adapter.setOperationMode(0);
					if(mSetType == 0){
						//将下载完成后的文件加入媒体库
						if(AppConfig.getInstance(mActivity).isGn()){
							String fileName = mMusicItem.getFileName();
							String filePath = StoragePaths.getInstance().getRingDir() + fileName;
							long length = FileUtil.getFileSize(filePath);
							if(length < 0){
								length = 0;
							}
							if(1 == RingSetter.addToMediaStore(mActivity, filePath, fileName, length, false)){
								AppLog.logError("actdemo", "下载成功后加入星澜手机媒体库成功");
							}else{
								AppLog.logError("actdemo", "下载成功后加入星澜手机媒体库失败");
							}
						}
						
						toastAfterDownloadComplete();
					} else {
						String name = mMusicItem.getFileName();
						String path = StoragePaths.getInstance().getRingDir() + name;
						if (new File(path).exists()) {
						    int result = -1;
						    
							if (mSetType == 5) {
								showSetLocRingDialog(path, name);
								return;
							} else if (mSetType == 1) {
								result = RingSetter.setAsRingtone(mActivity, path, name, getRingItemDuration(path), false);
								if (result != 1) {
									result = RingSetter.setAsRingtoneFallback(mActivity, path, name, getRingItemDuration(path), false);
								}
							} else if (mSetType == 2) {
								result = RingSetter.setAsAlarm(mActivity, path, name, getRingItemDuration(path), false);
								if (result != 1) {
									result = RingSetter.setAsAlarmFallback(mActivity, path, name, getRingItemDuration(path), false);
								}
							} else if (mSetType == 3) {
								result = RingSetter.setAlarm(mActivity, path, name, getRingItemDuration(path), false);
							} else if (mSetType == 4) {
								readContact(path, name);
							}
							
							if (result == 1) {
                                Toast.makeText(mActivity, "设置成功", Toast.LENGTH_SHORT).show();
                                loadSetringAD();
                            } else if (result != -1) {
                                Toast.makeText(mActivity, "设置失败", Toast.LENGTH_SHORT).show();
                            }
                            
						}else{
							AppLog.logError("tabdemo", "不应该到这里，这是一个BUG");
						}
					}
				}
			});
		}
	}
	
	/**
	 * Reports a different event code for each success result type. A failure resets and hides the
	 * dialog through hintSetLocalRingFaild.
	 */
	private void showSetLocRingDialog(final String path, final String name){
		mSetLocalRingDlg = new SetLocalRingDialog(
				mActivity, this, 102, mDownloadingItem, mDownloadingItem.getId(), mDownloadingItem.getType(), path, name, mHandler, this);
		mSetLocalRingDlg.setListener(new SetLocalRingDialog.SetLocalRingListener() {
			
			@Override
			public void onSetSuccess(int resultType) {
				switch (resultType) {
				case 1:
				case 6:
					analyse(mDownloadingItem, "104");
					break;
				case 3:
					analyse(mDownloadingItem, "105");
					break;
				case 4:
					analyse(mDownloadingItem, "106");
					break;
				default:
					break;
				}
			}

			@Override
			public void onCancelSet() {
				if (mSetLocalRingDlg != null && mSetLocalRingDlg.isShowing()) {
					mSetLocalRingDlg.hide();
				}
			}

			@Override
			public void onSetFailed(int resultType) {
				hintSetLocalRingFaild(resultType);
			}
		});
		mSetLocalRingDlg.show();
	}
	
	private void hintSetLocalRingFaild(int resultType) {
		if (mSetLocalRingDlg != null) {
			mSetLocalRingDlg.resetSetType();
			mSetLocalRingDlg.hide();
		}
		
		switch (resultType) {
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
	
	/**
	 * Prefers the ring's own duration, then the file size, clamped at 0. Example: duration 0 and a
	 * 204800-byte file return 204800; a missing file whose size is reported as negative returns 0.
	 */
	private long getRingItemDuration(String path) {
		long duration = 0;
		if (mDownloadingItem != null) {
			duration = mDownloadingItem.getRingItemDuration();
		}
		
		if (duration <= 0) {
			duration = FileUtil.getFileSize(path);
		}
		
		if (duration < 0) {
			duration = 0;
		}
		
		return duration;
	}
	
	/**
	 * Contacts are fetched asynchronously and delivered through mHandler, and onFetchOK dismisses
	 * the wait dialog shown here.
	 */
	private void readContact(final String path, final String name) {
		new ContactFetcher().fetchContacts(mActivity, false, new ContactFetcher.ContactFetcherListener() {
            
            @Override
            public void onFetcherContactsComplete(final List<ContactInfo> contacts) {
            	mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						onFetchOK(contacts, path, name);
					}
				});
            }

			@Override
			public void onFetcherSingleNubContactsComplete(
					List<SingleNumContactInfo> contacts) {
			}
        });
        
        Toast.makeText(mActivity, "正在读取通讯录", Toast.LENGTH_LONG).show();
        showWaitDialog(true, -1, -1);
	}
	
	/**
	 * With contacts, opens the picker with request code EVENT_SPECIAL_USER_SELECT_RETURN, whose
	 * result onActivityResult handles.
	 */
	private void onFetchOK(List<ContactInfo> contacts, String data, String name) {
		dismissWaitDialog();

		if (contacts == null || contacts.isEmpty()) {
			Toast.makeText(mActivity, "未获取到联系人", Toast.LENGTH_LONG).show();
		} else {
			Intent i = new Intent(mActivity, SetSpecialRingActivity.class);
			i.putExtra("name", name);
			i.putExtra("path", data);
			i.putExtra("contacts", new ContactListHelper(contacts));
			startActivityForResult(i, EVENT_SPECIAL_USER_SELECT_RETURN, R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void handleOtherCommand(int actionId) {
		super.handleOtherCommand(actionId);
		switch (actionId) {
		//分享音乐
		case 13:
			if (mShareRingLabel != null) {
				shareRingItem(mShareRingLabel.mRingItem);
			}
			break;
		// 14 is also the login type that onClickStore passes to loginWithCaller, so the like runs
		// again once login finishes.
		case 14:
			enjoyRing();
			break;
		default:
			break;
		} 
	}

	/**
	 * Success is reported only for a like (mIsRingEnjoy false means the ring was not liked
	 * before).
	 */
	@Override
	public void onBackgroundPoolRequestCompleted(final BaseResult result,
			int rid, String desc, Object extra) {
		if (result == null || result.requestFailed()) {
			onBackgroundPoolRequestError(-1, rid, desc, extra);
		} else {
			if (!mIsRingEnjoy && mEnjoyRingMark != null) {
				analyse(mEnjoyRingMark.mRingItem, "107");
			}
		}
	}

	@Override
	public void onBackgroundPoolRequestError(int errCode, int rid, final String desc,
			final Object extra) {
		// rid 133 is the like request's id; the rollback runs on the UI thread.
		switch (rid) {
			case 133:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onSetOrCancelLikeFailed(desc, extra);
					}
				});
				break;
			default:
				break;
		}
	}
	
	/**
	 * Reverses enjoyRing using the ring's current flag. Example: after an optimistic like (flag
	 * true), the count drops by one and the flag returns to false.
	 */
	private void onSetOrCancelLikeFailed(String errMsg, Object extra) {
		EnjoyRingItemLabel label = (EnjoyRingItemLabel) extra;
		if (label == null || label.mRingItem == null) {
			return;
		}
		
		if (label.mRingItem.isLike()) {
			label.mRingItem.addLikeCount(-1);
		} else {
			label.mRingItem.addLikeCount(1);
		}
		label.mRingItem.setLike(label.mRingItem.isLike() ? false : true);
		label.mAdapter.notifyDataSetChanged();
		
		toast(errMsg);
	}

	/**
	 * 动态获取分类对应资源结果集
	 * @param catId
	 * @return
	 */
	public QueryColumnResResult getCategoryRingResult(String catId) {
		String key = getCategoryRingKey(catId, mRingType);
		QueryColumnResResult result = mResourceMap.get(key);
		
		return result;
	}
	
	/**
	 * 动态添加分类对应资源结果集
	 * @param catId
	 * @param result
	 */
	public void addCategoryRingResult(String catId, QueryColumnResResult result) {
		String key = getCategoryRingKey(catId, mRingType);
		mResourceMap.put(key, result);
	}
	
	/**
	 * 获取某分类资源结果集的Key值
	 * @param catId
	 * @param ringType
	 * @return
	 */
	public String getCategoryRingKey(String catId, String ringType) {
		String key = "new_ring".equals(catId) ? catId : String.format("%1$s_%2$s", catId, ringType);
		return key;
	}
	
	/**
	 * 切换筛选条件：全部，铃声
	 */
	public void switchFilter() {
		//切换筛选时停止播放
		stopPlayerForce();
		if (mCategoryResult == null) {
			return;
		}
		
		if ("0".equals(mRingType)) {
			mRingType = "1";
		} else {
			mRingType = "0";
		}
		setFilterImage();
		int position = getTabIndex();
		QueryColumnResResult result;
		Column category = mCategoryResult.getItem(position);
		if (category == null) {
			return;
		}
		result = getCategoryRingResult(category.id);
		if (result  == null) {
			//读缓存是否有该分类该条件结果集
			result = CacheForEverHelper.loadCategoryResource(getCategoryRingKey(category.id, mRingType));
			if (result  == null) {
				//发起请求
				requestResourcePage(category);
			} else {
				PullToRefreshListView listView = mRefreshViewPagers[position];
				addCategoryRingResult(category.id, result);
				listView.setAdapter(new RingListAdapter(result.wks, mActivity, (ListView) listView.getRefreshableView(), this, this, category, mRingType));
				listView.setRefreshing();
				//有缓存则更新前台音乐铃声播放器铃声列表
				if (mCurPlayCategory == position) {
					setPlayNotifiExitSecPgFlag();
				}
			}
		} else {
			RingListAdapter adapter = new RingListAdapter(result.wks, mActivity, (ListView) mRefreshViewPagers[position].getRefreshableView(), this, this, category, mRingType);
        	mRefreshViewPagers[position].setAdapter(adapter);
            showListView(position);
          //有缓存则更新前台音乐铃声播放器铃声列表
			if (mCurPlayCategory == position) {
				setPlayNotifiExitSecPgFlag();
			}
		}
		
		for (int i = 0; i < mRefreshViewPagers.length; i++) {
			category = mCategoryResult.getItem(i);
			//首先判断分类是否合法
			if (category == null) {
				return;
			}
			
			result = getCategoryRingResult(category.id);
			if (result == null || !result.hasMore()) {
				mRefreshViewPagers[i].setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mRefreshViewPagers[i].setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
	}

	private void setFilterImage() {
	}
	
	
	private static final int EVENT_SPECIAL_USER_SELECT_RETURN = 102;
	/**
	 * Code 101 restores playback state from the detail page's snapshot when the player moved on.
	 * It then clears the notification ring. Code 102 returns the contact picked for the downloaded
	 * ring; result code 1 there means setting failed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 101
				&& resultCode == Activity.RESULT_OK) {
			//刷新播放详情
			PlayState playState = getPlayer().getState();
			PlayableItem playableItem = getPlayer().getCurrentItem();
			if (mCurPlayDetailData != null) {
				TaoRingPlayDetailData detailData = (TaoRingPlayDetailData) mCurPlayDetailData;
				mCurNotificationRingItem = detailData.mPlayNotiItem;
				// Restores the adapter's playing row only when the player is still playing the
				// ring recorded in the snapshot.
				if (playableItem != mCurPlayItem || mCurPlayItem == null) {
					mCurPlayIndex = detailData.mCurPlayIndex;
					mCurPlayAdapter = (RingListAdapter) detailData.mCurPlayAdatper;
					mCurPlayCategory = detailData.mCurPlayCat;
					mPlayingCategory = detailData.mCatItem;
					mCurPlayRingResItem = detailData.mRingItem;
					if (playState == PlayState.PLAYING && RingPlayAtNotificationManager.getInstance().isSameRing(mCurNotificationRingItem)) {
						mCurPlayItem = playableItem;
						if (mCurPlayAdapter != null ) {
							mCurPlayAdapter.setPlayingItem(playableItem);
							mCurPlayAdapter.setPlayingPosition(mCurPlayIndex);
						}
						notifyAllAdapters();
					} 
				} 
				RingPlayAtNotificationManager.getInstance().clearRing(mCurNotificationRingItem);
			} 
		} else if (requestCode == EVENT_SPECIAL_USER_SELECT_RETURN 
				&& data != null) {
			if (resultCode == Activity.RESULT_OK) {
				if (mSetLocalRingDlg != null) {
					Bundle bundle = data.getBundleExtra("extra_intent_name");
					ContactInfo info = (ContactInfo) bundle.getSerializable("extra_bundle_name");
					if (info == null) {
						return;
					}
					mSetLocalRingDlg.onSelectedSpecialUser(info);
					mSetLocalRingDlg.hide();
				} else {
					toast("设置成功");
				}
				analyse(mDownloadingItem, "110");
			}else if(resultCode == 1){
				toast(R.string.set_ringring_failed);
			}
		}
	}
	
	/**
	 * The flag is cleared before moveDataToRight so its setCurrentTabDecoration(2) highlights the
	 * real tab.
	 */
	@Override
	public void onClickMoreCategoryItem(int position) {
		mIsShowingMore = false;

		moveDataToRight(position);
	}

	/**
	 * Restores the page's tab highlight and fades the mask out.
	 */
	@Override
	public void onPopupWindowDismiss() {
		mIsShowingMore = false;
		int index = getTabIndex();
		setCurrentTabDecoration(index);
		
		Animation startAnimation = AnimationUtils.loadAnimation(mActivity,
				R.anim.alpha_out);
		startAnimation.setFillAfter(true);
		mWindowMask.startAnimation(startAnimation);
	}

	/**
	 * When no request is sent, the spinner is closed through the handler message instead of being
	 * left running.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		int index = getTabIndex();
		if(!refreshRingList(index)) {
			Message msg = mHandler.obtainMessage(MSG_REFRESH_COMPLETE, index, 0);
			msg.sendToTarget();
		}
	}

	/**
	 * The message is skipped while an append is already pending, because its reply will close the
	 * spinner.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		int index = getTabIndex();
		if(!requestMoreResource(index) && !mIsRequestingMore) {
			Message msg = mHandler.obtainMessage(MSG_REFRESH_COMPLETE, index, 0);
			msg.sendToTarget();
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_REFRESH_COMPLETE:
				mRefreshViewPagers[msg.arg1].onRefreshComplete();
				break;
			case MSG_LOADINGIMG:
				loadingImgTimeOut();
				break;
			case MSG_PROCESS_ACT_RESULT:
				processActResult();
				break;
			case MSGID_LOVE_RING_TOAST:
				onLoveRingOK(msg.obj);
				break;
			case MSGID_DISMISS_DLG:
				if (mLikeRingResultDlg != null && mLikeRingResultDlg.isShowing()) {
					mLikeRingResultDlg.dismiss();
				}
				break;
			default:
				break;
		}
	}

	/**
	 *	喜欢铃声成功 转入前台
	 *@param obj 喜欢的铃声
	 */
	private void onLoveRingOK(Object obj) {
		if (obj == null) {
			return;
		}
		
		MyApplication.getInstance().setLiked(mIsRingEnjoy);
		MyApplication.getInstance().setDisliked(!mIsRingEnjoy);

		if (mLikeRingResultDlg == null) {
			mLikeRingResultDlg = new SetOrCannelLikeRingSucessDialog(mActivity, ((EnjoyRingItemLabel)obj).mRingItem.isLike());
		} else {
			mLikeRingResultDlg.updateLikeStatus(((EnjoyRingItemLabel)obj).mRingItem.isLike());
		}
		
		mLikeRingResultDlg.show();
		// The like or unlike dialog closes itself after 1000 ms through MSGID_DISMISS_DLG.
		mHandler.sendEmptyMessageDelayed(MSGID_DISMISS_DLG, 1000);
	}
	
    /**
     * Cancels the category request by id, both ring helpers and the promotional query;
     * cancelActRequest also clears its flag and the progress bar.
     */
    @Override
    protected void cancelAllRequest() {
    	super.cancelAllRequest();
    	
    	HttpCancelHelper.cancelRequests(Integer.valueOf(242));
		if (queryHelper != null) {
			queryHelper.cancel();
			queryHelper = null;
		}
		if (queryMoreHelper != null) {
			queryMoreHelper.cancel();
			queryMoreHelper = null;
		}
		if (mActRequestHandler != null) {
			mActRequestHandler.cancel();
			mActRequestHandler = null;
		}
		cancelActRequest();
	}

	/**
	 * Repaints only the visible page's list.
	 */
	@Override
	public void notifySetColorRingAdapter() {

		if (null != mRefreshViewPagers[getTabIndex()]) {
			try {
	
				HeaderViewListAdapter headAdapter = (HeaderViewListAdapter) mRefreshViewPagers[getTabIndex()].getRefreshableView().getAdapter();
				if (headAdapter == null) {
					return;
				}
				BaseAdapter curAdapter = (BaseAdapter) headAdapter
						.getWrappedAdapter();
				if (curAdapter == null) {
					return;
				}
	
				curAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Clears the playing item in the last-played list, so it no longer shows as playing while the
	 * dialog plays.
	 */
	@Override
	public void onDialogPlayStart() {
		if (mCurPlayAdapter != null) {
			mCurPlayAdapter.setPlayingItem(null);
			mCurPlayAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Same cases as onTimeout, except a 243 timeout with data already in memory warns and cancels
	 * the refresh instead of leaving the list unchanged.
	 */
	@Override
	protected void onTickTimeout(int requestId) {
		super.onTickTimeout(requestId);
		
		switch (requestId) {
		case -251:
			cancelActRequest();
			break;
		case 242:
			cancelCategoryRequest();
			toast(R.string.network_timeout, "TaoRingTabFragment::3");
			if (mCategoryResult == null) {
				showNetworkFailedImage(R.string.net_fail_tip);
			}
			break;
		case -243:
			toast(R.string.network_timeout, "TaoRingTabFragment::4");
			cancelMoreRequest();
			break;
		case 243:
			{
				cancelRequestResAndEventPage();
				dismissProgressBar();
				if (mCurrentCategoryItem != null) {
					if (getCategoryRingResult(mCurrentCategoryItem.id) == null) {
						QueryColumnResResult ringResult = CacheForEverHelper.loadCategoryResource(getCategoryRingKey(
								mCurrentCategoryItem.id, mRingType));
						if (ringResult == null) {
							showNetworkFailedImage(R.string.net_fail_tip);
						} else {			
							addCategoryRingResult(mCurrentCategoryItem.id, ringResult);
							PullToRefreshListView mRefreshViewPager = getCurrentTabListView();
							mRefreshViewPager.setAdapter(new RingListAdapter(ringResult.wks, mActivity, (ListView) mRefreshViewPager.getRefreshableView(), this, this, mCurrentCategoryItem, mRingType));							
						}
					} else {
						toast(R.string.network_timeout, "TaoRingTabFragment::4");
						cancelRefresh();
					}
				} else {
					showNetworkFailedImage(R.string.net_fail_tip);
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Opens the promotion link in a web page in a new task and then closes the popup.
	 */
	private void goH5GetMoney(Colres colres) {
		String tagLoc = "开通VIP后领红包活动|" + colres.desc;
		Intent intent = new Intent(mActivity, KuRingCordovaActivity.class);
		intent.putExtra("link_url", colres.linkurl);
		intent.putExtra("title", colres.name);
		intent.putExtra("sub_title", colres.desc);
		intent.putExtra("actid", colres.id);
		intent.putExtra("tag_loc", tagLoc);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
		if (mGetMoneyWindow != null && mGetMoneyWindow.isShowing()) {
			mGetMoneyWindow.dismiss();
		}
	}
	
	private void initGetMoneyPopWin() {
		View contentView = View.inflate(mActivity, R.layout.pop_get_money, null);
		mGetMoneyWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mGetMoneyWindow.setBackgroundDrawable(new BitmapDrawable());
		mGetMoneyWindow.setOutsideTouchable(true);
		mGetMoneyWindow.setFocusable(true);
		mGetMoneyPopImg = (ImageView) contentView.findViewById(R.id.img_get_money);
		
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mGetMoneyWindow != null && mGetMoneyWindow.isShowing()) {
					mGetMoneyWindow.dismiss();
				}
			}
		});
		mGetMoneyPopImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String linkurl = mColres.linkurl;
				if (!linkurl.startsWith("http://")) {
					linkurl = "http://" + linkurl;
				}
				// 链接有效则打开活动页面
				if (StringUtils.isValidUrl(linkurl)) {
					goH5GetMoney(mColres);
				} else {
					if (mGetMoneyWindow != null && mGetMoneyWindow.isShowing()) {
						mGetMoneyWindow.dismiss();
					}
				}
			}
		});
	}
	
	private void showGetMoneyPopWin() {
		if (mGetMoneyWindow != null && !mGetMoneyWindow.isShowing()) {			
			mGetMoneyWindow.showAtLocation(mRootView, Gravity.CENTER, -1, -1);
		}
	}
	
	/**
	 * Liking needs a login. Otherwise login runs with type 14 and onPhoneLoginSuccess resumes the
	 * like stored in mEnjoyRingMark.
	 */
	@Override
	public void onClickStore(RingListAdapter adapter, int index, RingResItem item, Object obj) {
		replaceEnjoyItemLabel((Column) obj, index, item, adapter);
		ConfigInfo info = SessionManager.getInstance().getConfigInfo();
		if (info != null && !info.isNotLogin()) {
			enjoyRing();
		} else {
			loginWithCaller(14, -1);
		}
	}

	@Override
	protected void onPhoneLoginSuccess() {
		super.onPhoneLoginSuccess();
		if (mBLIType == 14) {
			mBLIType = -1;
			enjoyRing();
		}
	}
	
	/**
	 * Pop style 3 uses the full-screen dialog theme. The dialog counts as "more" showing, and
	 * dismissing it restores the page highlight and fades the mask out.
	 */
	private void showConductDialog(AppImport ai) {
		if (mConductDlg != null) {
			mConductDlg = null;
		}
		
		int popWinStyle = ai.getPopWindowStyle();
		if (popWinStyle != 3) {			
			mConductDlg = new ConductDialog(mActivity, ai,popWinStyle);
		} else {
			mConductDlg = new ConductDialog(mActivity, R.style.Dialog_Fullscreen, ai);
		}
		mConductDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mIsShowingMore = false;
				int index = getTabIndex();
				setCurrentTabDecoration(index);
				
				Animation startAnimation = AnimationUtils
				        .loadAnimation(mActivity, R.anim.alpha_out);
				startAnimation.setFillAfter(true);
				mWindowMask.startAnimation(startAnimation);
				
			}
		});
		mConductDlg.setCanceledOnTouchOutside(false);
		mConductDlg.setCancelable(false);
		mConductDlg.setLoc("精选|更多");
		mConductDlg.show();
		mIsShowingMore = true;
		//记录日志
		analyseEvt("433");
		setCurrentTabDecoration(getTabIndex());
	}
	
	private void analyseEvt(String evtCode) {
		StatEventReporter.getInstance().reportNewStat("精选|更多", (String) null, "更多",
				(String) null, (String) null, NewStat.OBJTYPE_PROG, evtCode, 0, (ProtocolParams) null);
	}
	
	/**
	 * Only one query may be pending. A 30000 ms timer is started under the request's type id.
	 */
	private void queryCol() {
		if (!mIsQueringAct) {
			mIsQueringAct = true;
			QueryColResRequest req = new QueryColResRequest("11", -1);
			req.setNp(true);
			req.setNs(true);
			String params = req.getPostContent();
			AppLog.logError("actdemo", "postContent:" + params);
			mActRequestHandler = RequestDispatcher.sendRequestWithContext(req, this, params, mActivity);
			startTimer(req.getRequestTypeId(), 30000);
		}
	}
	
	private void cancelActRequest() {
		mIsQueringAct = false;
		if (mActRequestHandler != null) {
			mActRequestHandler.cancel();
			mActRequestHandler = null;
		}
		
		dismissProgressBar();
	}
	
	/**
	 *	查询活动返回结果
	 */
	private void onRequestActResult(QueryColResResult result) {
		mIsQueringAct = false;

		// 判断活动是否可显示,并且请求图片
		if (result != null && result.requestSuccess()) {
			mActResult = result;
			if (mActResult.mColres != null && mActResult.mColres.cols != null
					&& mActResult.mColres.cols.size() > 0 && mActResult.mColres.cols.get(0) != null && mActResult.mColres.cols.get(0).fimg != null) {
				String url = mActResult.mColres.cols.get(0).fimg;
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				if (StringUtils.isValidUrl(url)) {
					url = FreeFlowHelper.rewriteFreeFlowHost(mActivity, url);
					Uri imageUri = Uri.parse(url);
					int loadId = IdGenerator.getInstance().nextSecondaryId();
					mKnowPopImg.setTag(R.id.ic__load_id, loadId);
					mKnowPopImg.setTag(R.id.ic__uri, imageUri);
					try {
						mKnowPopDrawable = mImageCache.loadImage(loadId, imageUri, 720, 860);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			if (mActResult.mColres != null && mActResult.mColres.cols != null
					&& mActResult.mColres.cols.size() > 1 && mActResult.mColres.cols.get(1) != null && mActResult.mColres.cols.get(1).fimg != null) {
				String url = mActResult.mColres.cols.get(1).fimg;
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				if (StringUtils.isValidUrl(url)) {
					url = FreeFlowHelper.rewriteFreeFlowHost(mActivity, url);
					Uri imageUri = Uri.parse(url);
					int loadId = IdGenerator.getInstance().nextSecondaryId();
					mGetMoneyPopImg.setTag(R.id.ic__load_id, loadId);
					mGetMoneyPopImg.setTag(R.id.ic__uri, imageUri);
					try {
						mGetMoneyPopDrawable = mImageCache.loadImage(loadId, imageUri, 720, 860);
						MyApplication.getInstance().setDrawable(mGetMoneyPopDrawable);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			mHandler.sendEmptyMessageDelayed(MSG_PROCESS_ACT_RESULT, 6000);
		} else {
			AppLog.logError("actdemo", "请求星澜活动结果为空");
		}
	}
	
	/**
	 * Skips while the popup is already showing, and needs at least one column. Shows the popup
	 * only when it was not shown today, the user's state qualifies, the fragment is not paused,
	 * and its image has loaded. Data outside its valid dates ends processing.
	 */
	private void processActResult() {
		if (mKnowWindow == null || !mKnowWindow.isShowing()) {
			AppLog.logError("actdemo", "处理星澜活动");

			if (mActResult.mColres == null || mActResult.mColres.cols == null || !(mActResult.mColres.cols.size() >= 1) || mActResult.mColres.cols.get(0) == null) {
				return;
			}
			
			MyApplication.getInstance().setColResResult(mActResult);
	
			Colres colres = mActResult.mColres.cols.get(0);
			long lastTime = readLastTime();
			Date date = new Date();
			boolean isSameDay = DateUtils.isSameDay(lastTime);
			if (!colres.isDataValid(date)) {
				// 无效数据 清图片缓存
				mImageCache.c(colres.fimg);
				return;
			}
			ConfigInfo info = SessionManager.getInstance().getConfigInfo();
			// Not logged in always qualifies. Logged-in users qualify when they can open the ring
			// service and set ringtones, and either are not yet users with a valid status, or have
			// an invalid status.
			boolean isShow = false;
			if (info.isNotLogin()) {
				isShow = true;
			} else if (info.isCanOpenDiyRing() && info.isRingtoneSetable()) {
				if (!info.isDiyRingUser2() && info.isUserDiyRingStatusValid()) {
					isShow = true;
				} else if (!info.isUserDiyRingStatusValid()) {
					isShow = true;
				}
			}

			if (!isSameDay && isShow && !mIsPause) {
				if (mKnowPopDrawable != null) {
					mKnowPopImg.setImageDrawable(mKnowPopDrawable);
					showKnowPopWin();
				}
			}
		}
	}

	private void saveLastTime() {
		SharedPreferences sp = mActivity.getSharedPreferences(KNOW_ACTIVITY_TIME_SP, 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(KNOW_ACTIVITY_TIME, System.currentTimeMillis());
		edit.commit();
	}

	/**
	 * Returns 0 when nothing is stored, so isSameDay is false and the popup can show.
	 */
	private long readLastTime() {
		SharedPreferences sp = mActivity.getSharedPreferences(KNOW_ACTIVITY_TIME_SP, 0);
		long data = sp.getLong(KNOW_ACTIVITY_TIME, 0);
		return data;
	}


	/**
	 * Tapping anywhere on the content closes the popup.
	 */
	private void initKnowPopWin() {
		View contentView = View.inflate(mActivity, R.layout.pop_i_know, null);
		mKnowWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mKnowWindow.setBackgroundDrawable(new BitmapDrawable());
		mKnowWindow.setOutsideTouchable(true);
		mKnowWindow.setFocusable(true);
		mKnowPopImg = (ImageView) contentView.findViewById(R.id.img_close_know);

		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mKnowWindow != null && mKnowWindow.isShowing()) {
					mKnowWindow.dismiss();
				}
			}
		});
	}

	/**
	 * The time is saved before showing, so the once-a-day limit counts this attempt even if the
	 * window is already visible.
	 */
	private void showKnowPopWin() {
		saveLastTime();
		
		if (mKnowWindow != null && !mKnowWindow.isShowing()) {
			mKnowWindow.showAtLocation(mRootView, Gravity.CENTER, -1, -1);
		}
	}


	/**
	 * The reply is matched to a popup by the load id stored on its ImageView. The image for the
	 * first popup schedules another processActResult 6 s later. The get-money image is also stored
	 * on the application.
	 */
	@Override
	public void onImageLoaded(int loadId, Uri uri, Drawable drawable) {
		if (mKnowPopImg != null && mGetMoneyPopImg != null) {
			if (mKnowPopImg.getTag(R.id.ic__load_id) != null
					&& loadId == ((Integer)mKnowPopImg.getTag(R.id.ic__load_id))) {
				mKnowPopDrawable = drawable;
				mKnowPopImg.setImageDrawable(mKnowPopDrawable);
				mHandler.removeMessages(MSG_LOADINGIMG);		
				AppLog.logError("actdemo", "知道活动图片下载成功");
				mHandler.sendEmptyMessageDelayed(MSG_PROCESS_ACT_RESULT, 6000);
			}
			if (mGetMoneyPopImg.getTag(R.id.ic__load_id) != null
					&& loadId == ((Integer)mGetMoneyPopImg.getTag(R.id.ic__load_id))) {
				mGetMoneyPopDrawable = drawable;
				MyApplication.getInstance().setDrawable(mGetMoneyPopDrawable);
				mGetMoneyPopImg.setImageDrawable(mGetMoneyPopDrawable);
				mHandler.removeMessages(MSG_LOADINGIMG);
				AppLog.logError("actdemo", "领红包活动图片下载成功");
			}
		}
	}

	/**
	 * Only logs; no other state changes.
	 */
	private void loadingImgTimeOut() {
		AppLog.logError("actdemo", "活动图标下载超时");
	}
}
