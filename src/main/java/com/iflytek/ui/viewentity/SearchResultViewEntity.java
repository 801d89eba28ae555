/*
 * Shows the results of a ring search and lets the user search again, page through results and act
 * on each ring. onCreate reads a SearchKey, and optionally a prefetched result, from the
 * arguments. createView either renders that result or calls startSearch, which cancels pending
 * work and sends a first-page request through VolleyRetryHelper. The response goes through
 * onSearchRingResult, which falls back to the per-keyword cache, and then initLayout, which picks
 * the list, the not-found pad or the retry button. Pulling from the list end calls
 * requestMoreRing, and those pages are merged into mRingResult. Row callbacks from
 * SearchRingListAdapter drive playback, likes, downloads and ring setting. mFromType is shared
 * state that feeds request parameters and statistics, so callers set it before they call
 * startSearch.
 */
package com.iflytek.ui.viewentity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.AppConfig;
import com.iflytek.config.RingOptStore;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.control.ListHistoryEditText;
import com.iflytek.control.dialog.SetLocalRingDialog;
import com.iflytek.control.dialog.SetOrCannelLikeRingSucessDialog;
import com.iflytek.control.dialog.SetRingtoneSucessDialog;
import com.iflytek.control.gnactivity.Colres;
import com.iflytek.control.gnactivity.QueryColResResult;
import com.iflytek.control.network.RequestNetRes;
import com.iflytek.http.WebMusicItem;
import com.iflytek.http.MusicDownloadTask;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.http.protocol.VolleyRetryHelper;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querykeywords.QueryKeywordsResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.querysearchmatchword.QuerySearchMatchWordResult;
import com.iflytek.http.protocol.querysearchmatchword.SearchKey;
import com.iflytek.http.protocol.searchringandsuit.SearchRingAndSuitRequest;
import com.iflytek.http.protocol.searchringandsuit.SearchRingAndSuitResult;
import com.iflytek.http.protocol.setorcancellike.SetOrCancelLikeRequest;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.playnotification.RingPlayAtNotificationManager;
import com.iflytek.ui.KuRingCordovaActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.fragment.BaseBLIVFragment;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.ui.helper.RingDetailEvent;
import com.iflytek.ui.helper.EventStatHelper;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.ui.search.SearchLabelAdapter;
import com.iflytek.ui.search.SearchRingListAdapter;
import com.iflytek.ui.setring.SetSpecialRingActivity;
import com.iflytek.utility.BackgroundRequestPool;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.ContactFetcher;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.ContactListHelper;
import com.iflytek.utility.FileUtil;
import com.iflytek.utility.KeyWordHistory;
import com.iflytek.utility.NetworkUtils;
import com.iflytek.utility.RingSetter;
import com.iflytek.utility.SingleNumContactInfo;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.voiceshow.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果视图模型层
 */
@SuppressLint("InflateParams") public class SearchResultViewEntity extends BaseBLIVFragment implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		SetRingtoneSucessDialog.DialogPlayListener, MusicDownloadTask.DownloadListener,
		SearchLabelAdapter.OnSearchKeyWordsListener, SearchRingListAdapter.OnSearchRingClickListener,
		BackgroundRequestPool.Callback {

	/**
	 * Root of the inflated layout; showGetMoneyPopWin uses it as the anchor when it places the
	 * popup.
	 */
	private View mRootView;

	private SearchRingListAdapter mAdapter;
	private ListHistoryEditText mEditText;

	private View mClearBtn;
	private TextView mSearchBtn;
	private PullToRefreshListView mRefreshView;

	/**
	 * The keyword of the current search. startSearch overwrites it with the edit text contents,
	 * and it keys the result cache, load-more requests and every statistics call.
	 */
	private String mKeyWord;
	private String mHotKeyWord;

	/**
	 * Where the search came from. Values 0 to 3 map in wordFrom to "1".."4", in getFromType to a
	 * source label, and in the statistics calls to mFromType + 1. The argument default is 1, and
	 * the search button sets 1 while a dropdown match sets 2.
	 */
	private int mFromType;

	// 标识接口所需各字段
	private SearchRingAndSuitResult mRingResult;

	/**
	 * The ring picked for download or setting. startDownload, getRingItemDuration, the local-ring
	 * dialog and its statistics all read it.
	 */
	private RingResItem mDownloadingItem;
	/**
	 * The ring whose like state is toggled. It is kept in a field so that enjoyRing can still find
	 * it after a login round trip started by onClickLike.
	 */
	private RingResItem mEnjoyRingMark;
	private RingResItem mViewDetailItem;
	/**
	 * The ring chosen for sharing. handleOtherCommand reads it for command 13.
	 */
	private RingResItem mShareRingLabel;

	// 搜索铃声请求与加载更多铃声请求
	private VolleyRetryHelper queryHelper, queryMoreHelper;

	/**
	 * cancelMoreSuitRequest cancels and clears this handler, as part of cancelAllRequest.
	 */
	private AbstractHttpRequest mMoreSuitReqHandler;

	// 本地铃声设置对话框
	private SetLocalRingDialog mSetLocalRingDlg;
	/**
	 * Comes from the "search_key" argument. It supplies the initial keyword shown in the box and
	 * the keyword, singer and song for the first request.
	 */
	private SearchKey mSearchKey;

	private View mRetryBtn;

	private LayoutInflater mInflater;
	private ListView mHistorylistView;
	private View mSearchFailedLayout;
	private TextView mSearchFailedView;
	private ListView mRetrySearchListView;

	private View mSeekRingBtn;

	private ArrayAdapter<String> mHistoryListAdapter;

	private List<String> mHistoryWordList;

	private QueryKeywordsResult mKeyWordsResult;

	private List<String> mDefaultList;

	/**
	 * Created lazily on the first non-empty text change and destroyed in onDestroy.
	 */
	private RequestNetRes mRequestNetHelper;
	/**
	 * Request code used to start the ring detail page. onActivityResult uses it to resync the
	 * playing row when the user comes back.
	 */
	private static final int ACTIVITYRESULT_QUERY_DETAIL = 101;

	/** 搜索默认铃声或彩铃 */
	private static final int SEARCH_RING_REQUEST_CODE = -1;
	/** 搜索更多铃声 */
	private static final int SEARCH_MORE_RING_REQUEST_CODE = -2;

	/**
	 * The latest match-word result whose keyword matched the edit text. Its mKeyWordList fills the
	 * dropdown, and mTipWordsList holds the SearchKey at the same index.
	 */
	private QuerySearchMatchWordResult mSearchMatchWordResult;

	/** 赚钱弹窗图片 */
	private ImageView mGetMoneyPopImg;
	/** 赚钱弹窗 */
	private PopupWindow mGetMoneyWindow;
	/** 赚钱活动查询结果 */
	private QueryColResResult mActivityResult = null;
	/** 赚钱活动 */
	private Colres mColres = null;
	/** 赚钱弹窗Drawable */
	private Drawable mGetMoneyPopDrawable;

	/**
	 * Set in onClickShare to whether the shared ring is the row that is playing right now.
	 */
	private boolean mIsShareRingPlaying = false;

	/**
	 * Handles only the first-page search. It dismisses the wait dialog that requestRing opened. A
	 * timeout or a null result is passed on as null with the timeout flag set, so
	 * onSearchRingResult tries the cache and, if the cache has no rings, initLayout shows the
	 * retry button.
	 */
	private RequestBridge.RequestCallback mRequestListener = new RequestBridge.RequestCallback() {

		@Override
		public void onVolleyResponse(BaseResult result, int requestType, boolean requestTimeOut) {

			switch (requestType) {
			case SEARCH_RING_REQUEST_CODE:
				dismissWaitDialog();
				if (requestTimeOut || result == null) {
					onSearchRingResult(null, true);
				} else {
					onSearchRingResult((SearchRingAndSuitResult) result, false);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Handles load-more pages. It clears mIsRequestingMore before it processes the result, so the
	 * next pull can start a request even when this one failed. A null result makes
	 * onSearchMoreResult show a network toast.
	 */
	private RequestBridge.RequestCallback mRequestMoreListener = new RequestBridge.RequestCallback() {

		@Override
		public void onVolleyResponse(BaseResult result, int requestType, boolean requestTimeOut) {

			switch (requestType) {
			case SEARCH_MORE_RING_REQUEST_CODE:
				if (requestTimeOut || result == null) {
					mIsRequestingMore = false;
					onSearchMoreResult(null);
				} else {
					mIsRequestingMore = false;
					onSearchMoreResult((SearchRingAndSuitResult) result);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Runs through CacheForEverHelper.runAsync. It keeps the first four cached hot keywords, or
	 * the four built-in labels when fewer than four are cached. For example, six cached words give
	 * the first four, and three cached words give the defaults. The list adapter is then built in
	 * handleMessage after MSGID_LOAD_KEYWORD.
	 */
	private Runnable mLoadRunnable = new Runnable() {
		@Override
		public void run() {
			QueryKeywordsResult result = CacheForEverHelper.loadKeyWords();
			if (result == null || result.size() < 4) {
				mDefaultList = initDataList();
			} else {
				mDefaultList = result.getList().subList(0, 4);
			}
			mHandler.sendEmptyMessage(MSGID_LOAD_KEYWORD);
		}
	};

	@Override
	protected String formatAudioCacheFileName(Object itemTag) {

		return itemTag == null ? null : formatPlayCacheFileByRingItem((RingResItem) itemTag);
	}

	@Override
	protected PlayableItem createPlayableItem(Object ringItem, String from) {

		return ringItem == null ? null : createPlayableItemByRingItem((RingResItem) ringItem, from);
	}

	/**
	 * Guards against overlapping load-more requests. Both response paths and the load-more timeout
	 * clear it.
	 */
	private boolean mIsRequestingMore = false;

	@Override
	protected boolean isTheSamePlayableItem(PlayableItem curPlay, PlayableItem itemToBePlay, int curIndex, int index) {

		boolean isTheSameItem = curPlay == itemToBePlay && index == mCurPlayIndex;
		if (isTheSameItem && mAdapter != null) {
			isTheSameItem = (mCurPlayIndex == mAdapter.getPlayingIndex());
		}

		return isTheSameItem;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle argBundle = getArguments();
		mFromType = argBundle.getInt("from_type", 1);
		mSearchKey = (SearchKey) argBundle.getSerializable("search_key");
		mKeyWord = mSearchKey.mFmtedName;
		if (mFromType == 0) {// 热词
			mHotKeyWord = mSearchKey.mFmtedName;
		}

		SearchRingAndSuitResult result = (SearchRingAndSuitResult) argBundle.getSerializable("keyvoicesearchresult");
		if (result != null) {
			mRingResult = result;
			mRingResult.mKeyStr = mKeyWord;
		}

	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View backView = inflater.inflate(R.layout.search_result, null);
		mRootView = backView;

		mEditText = (ListHistoryEditText) backView.findViewById(R.id.search_edit);
		mHistorylistView = (ListView) backView.findViewById(R.id.history_text_listview);
		mEditText.setAdapterView(mHistorylistView);

		mEditText.setOnItemClickListener(mItemClickListener);
		// The dropdown filters from the first typed character.
		mEditText.setThreshold(1);

		mClearBtn = backView.findViewById(R.id.clear_edit);
		mClearBtn.setOnClickListener(this);

		// The initial keyword is written before the TextWatcher below is attached. That watcher
		// touches mSearchBtn, which is only looked up further down, so it must not run yet.
		if (StringUtils.isNotEmpty(mKeyWord)) {
			mEditText.setText("");
			mEditText.append(mKeyWord);
			mClearBtn.setVisibility(View.VISIBLE);
			mEditText.requestFocus();
		} else {
			mClearBtn.setVisibility(View.INVISIBLE);
		}

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s == null || s.toString().equalsIgnoreCase("")) {
					mSearchBtn.setTextColor(Color.parseColor("#999999"));
					mClearBtn.setVisibility(View.INVISIBLE);
				} else {
					mClearBtn.setVisibility(View.VISIBLE);

					if (s.toString().trim().equalsIgnoreCase("")) {
						mSearchBtn.setTextColor(Color.parseColor("#999999"));
					} else {
						mSearchBtn.setTextColor(getResources().getColor(R.color.client_normal_red));
					}
				}
			}
		});

		mSearchBtn = (TextView) backView.findViewById(R.id.search_btn);

		mRefreshView = (PullToRefreshListView) backView.findViewById(R.id.search_list_view);
		mRefreshView.setOnRefreshListener(this);
		mRefreshView.setOnScrollListener(this);
		((ListView) mRefreshView.getRefreshableView()).setFastScrollEnabled(false);

		mSearchFailedLayout = backView.findViewById(R.id.search_failed_layout);
		mSearchFailedView = (TextView) backView.findViewById(R.id.search_failed);

		mRetryBtn = backView.findViewById(R.id.reload_search_result);
		mRetryBtn.setOnClickListener(this);

		mRetrySearchListView = (ListView) backView.findViewById(R.id.search_listview);
		mSeekRingBtn = backView.findViewById(R.id.seekring);
		mSeekRingBtn.setOnClickListener(this);

		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					onClick(mSearchBtn);
					return true;
				}
				return false;
			}
		});

		mSearchBtn.setOnClickListener(this);
		// The button starts red whatever the initial text is. Only later edits grey it.
		mSearchBtn.setTextColor(getResources().getColor(R.color.client_normal_red));

		// A prefetched result is rendered with no request. Otherwise the SearchKey fields are
		// searched, although startSearch still takes the keyword from the edit box.
		if (mRingResult != null) {
			onSearchRingResult(this.mRingResult, false);
		} else {
			startSearch(mSearchKey.keyword, mSearchKey.singer, mSearchKey.song);
		}

		if (AppConfig.getInstance(mActivity).isGn()) {
			initGetMoneyPopWin();
		}

		return backView;
	}

	@Override
	protected void onAsyncAction() {

		super.onAsyncAction();

		ConfigInfo config = SessionManager.getInstance().getConfigInfo();
		if (config != null) {
			String hint = config.getSearchHint();
			if (!StringUtils.isEmpty(hint)) {
				mEditText.setHint(hint);
			}
		}

		CacheForEverHelper.runAsync(mLoadRunnable);

		mHistoryWordList = new ArrayList<String>();
		mHistoryListAdapter = new ArrayAdapter<String>(mActivity, R.layout.textsearchitem, mHistoryWordList);
		mEditText.setAdapter(mHistoryListAdapter);
		mHistoryListAdapter.setNotifyOnChange(true);
		mEditText.setOnTextChangedListener(mTextChangeListener);
	}

	/**
	 * Builds an event code from mFromType and whether the keyword is hot. For example, from type 2
	 * with a hot keyword gives "6221". It returns null for an empty keyword or a from type outside
	 * 0 to 3.
	 */
	private String getAnalyseOt(String keyword) {
		String ot = null;
		if (!StringUtils.isEmpty(keyword)) {
			if (mKeyWordsResult == null) {
				mKeyWordsResult = CacheForEverHelper.loadKeyWords();
			}
			boolean isHotKey = isHotKey(keyword);
			switch (mFromType) {
			case 0:
				ot = "6201";
				break;
			case 1:
				ot = isHotKey ? "6211" : "6210";
				break;
			case 2:
				ot = isHotKey ? "6221" : "6220";
				break;
			case 3:
				ot = isHotKey ? "6231" : "6230";
				break;
			default:
				break;
			}
		}

		return ot;
	}

	/**
	 * Returns mFromType + 1 as text for 0 to 3, and null for any other value.
	 */
	private String wordFrom() {
		String wordFrom = null;
		switch (mFromType) {
		case 0:
			wordFrom = "1";
			break;
		case 1:
			wordFrom = "2";
			break;
		case 2:
			wordFrom = "3";
			break;
		case 3:
			wordFrom = "4";
			break;
		default:
			break;
		}

		return wordFrom;
	}

	/**
	 * Compares the keyword, ignoring case, with the cached hot keywords. The cache is loaded
	 * lazily into mKeyWordsResult, and a load that returns null is retried on the next call. An
	 * empty keyword or a missing or empty cache gives false.
	 */
	private boolean isHotKey(String keyword) {
		boolean isHotKey = false;
		if (!StringUtils.isEmpty(keyword)) {
			if (mKeyWordsResult == null) {
				mKeyWordsResult = CacheForEverHelper.loadKeyWords();
			}
			if (mKeyWordsResult == null || mKeyWordsResult.isEmpty()) {
				isHotKey = false;
			} else {
				List<String> list = mKeyWordsResult.getList();
				for (String w : list) {
					if (keyword.equalsIgnoreCase(w)) {
						isHotKey = true;
						break;
					}
				}
			}
		}

		return isHotKey;
	}

	/**
	 * Replaces the dropdown suggestions. On API 14 and up it refills the existing adapter in
	 * place, and only once onAsyncAction has created it. Older versions get a new ArrayAdapter
	 * built directly on wordList.
	 */
	@SuppressLint("NewApi") public void changeDataSet(List<String> wordList) {

		if (Build.VERSION.SDK_INT >= 14) {
			if (mHistoryWordList != null && mHistoryListAdapter != null) {
				mHistoryListAdapter.clear();
				mHistoryListAdapter.addAll(wordList);
			}
		} else {

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.textsearchitem, wordList);
			mEditText.setAdapter(adapter);
		}
	}

	/** 正常搜索接口数据无返回时调用 */
	private List<String> initDataList() {
		// The four labels used when fewer than four hot keywords are cached.
		List<String> defaultList = new ArrayList<String>();

		defaultList.add("来电");
		defaultList.add("短信");
		defaultList.add("搞笑");
		defaultList.add("经典");

		return defaultList;
	}

	@Override
	public void onResume() {

		super.onResume();
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {

		if (mRequestNetHelper != null) {
			mRequestNetHelper.onDestroy();
		}

		cancelAllRequest();
		stopDownload();
		stopPlayer();
		if (this.mRefreshView != null) {
			this.mRefreshView.p();
		}
		super.onDestroy();

		setPlayNotifiExitSecPgFlag();
	}

	@Override
	public CharSequence getTitle() {

		return "搜索结果";
	}

	@Override
	public void onClick(View v) {

		// The from-type is set to 1 before onSearchBtnClick builds and sends the request, so that
		// search and later statistics and load-more requests carry typed input as the source.
		if (v == mSearchBtn) {// 搜索按钮
			mFromType = 1;
			onSearchBtnClick();
		} else if (v == mRetryBtn) {// 重试按钮
			// Retry re-runs the last keyword. startSearch still prefers the current edit text.
			startSearch(mKeyWord, "", "");
			hideInputMethod();
		} else if (v == mClearBtn) {// 清空文本框按钮
			// Clearing the text fires the TextWatcher, which greys the search button and hides
			// this clear button. The keyboard is then shown so the user can type at once.
			mEditText.setText("");
			InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEditText, 0);
		}
	}

	private void onSearchBtnClick() {

		CharSequence text = mEditText.getText();
		if (StringUtils.isEmpty(text)) {
			Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
			mEditText.startAnimation(shake);
		} else {
			mClickText = text.toString().trim();

			KeyWordHistory mHistory = KeyWordHistory.getInstance();
			mHistory.addKeyWord(mClickText);

			startSearch(mClickText, "", "");
		}
	}

	private boolean requestMoreRing() {
		// Returns true when a page is already loading or has just been requested, and false when
		// there is nothing to fetch. The next page reuses the first result's search type, sid and
		// page id, so every page belongs to the same search. For example, a stored page index of 1
		// requests page 2.
		if (mIsRequestingMore) {
			return true;
		}

		if (StringUtils.isEmpty(mKeyWord) || mAdapter == null || mRingResult == null
				|| !mRingResult.hasMore(mRingResult.getRingListSize())) {
			return false;
		}
		mIsRequestingMore = true;
		SearchRingAndSuitRequest reqparams = new SearchRingAndSuitRequest(mKeyWord, "", "", mRingResult.mSearchType,
				mRingResult.mSearchSid, isHotKey(mKeyWord), wordFrom());
		reqparams.setPageId(mRingResult.getPageId());
		reqparams.setPage(mRingResult.getPageIndex() + 1);
		reqparams.setRequestTypeId(SEARCH_MORE_RING_REQUEST_CODE); // 标识请求类型
		queryMoreHelper = new VolleyRetryHelper(reqparams, mRequestMoreListener).execute(0L);

		return true;
	}

	private void onSearchMoreResult(SearchRingAndSuitResult ret) {
		// On success the page is merged into mRingResult and appended to its list, which the
		// adapter shares, and pull-from-end stays on only while more rings remain. Return code
		// "1201" turns pulling off. Any other failure leaves the mode as it was.
		mRefreshView.onRefreshComplete();

		if (ret == null) {
			toast(R.string.network_exception_retry_later, "SearchResultViewEntity::1");
		} else if (ret.requestSuccess()) {// 接口调用成功
			mRingResult.merge(ret);
			mRingResult.addRingList(ret.mRingList);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}

			if (mRingResult == null || !mRingResult.hasMore(mRingResult.getRingListSize())) {
				mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
		} else {
			if ("1201".equals(ret.getReturnCode())) {
				mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}

	}

	/**
	 * Cancels the load-more request and always ends the refresh animation, so a pull cancelled
	 * mid-flight does not stay spinning.
	 */
	private void cancelMoreRingRequest() {
		if (queryMoreHelper != null) {
			queryMoreHelper.cancel();
			queryMoreHelper = null;
		}

		mRefreshView.onRefreshComplete();
	}

	/**
	 * Cancels the suit-page request if one exists and drops the handle.
	 */
	private void cancelMoreSuitRequest() {
		if (mMoreSuitReqHandler != null) {
			mMoreSuitReqHandler.cancel();
			mMoreSuitReqHandler = null;
		}
	}

	/**
	 * The result of the latest search only. startSearch clears it, so a new search that fails
	 * without a cache is not shown with the old rings, whereas mRingResult still holds the old
	 * ones.
	 */
	private SearchRingAndSuitResult mTempRingResult;

	/**
	 * Skips a search when all three fields are empty. It also skips one while the list is showing
	 * rings and either the stored result already matches these fields, or the edit text is null or
	 * equals the stored key. Otherwise it cancels all requests and searches with the edit-box text
	 * in place of keyWord.
	 */
	private void startSearch(final String keyWord, String singer, String quFormat) {

		mEditText.dismissDropDown();

		if (StringUtils.isEmpty(keyWord) && StringUtils.isEmpty(singer) && StringUtils.isEmpty(quFormat)) {
			return;
		}

		if (mRingResult != null) {
			if (mRefreshView.getVisibility() == View.VISIBLE) {
				if (mRingResult.mRingList != null && mRingResult.mRingList.size() > 0) {
					if (mRingResult.isKeyWord(keyWord, singer, quFormat))
						return;

					Editable text = mEditText.getText();
					if (text == null || text != null && mRingResult.isSameKeyStr(text.toString())) {
						return;
					}
				}
			}
		}

		cancelAllRequest();
		mTempRingResult = null;

		// 如果用户输入关键词，以用户输入关键词为准
		Editable text = mEditText.getText();
		if (text != null) {
			mKeyWord = text.toString();
		}

		requestRing(mKeyWord, singer, quFormat);
	}

	private void initLayout(SearchRingAndSuitResult result, boolean networkError) {

		if (result != null && result.ringSize() > 0) {// 初始化搜索结果面板

			mRetryBtn.setVisibility(View.GONE);

			mRingResult = result;
			mRingResult.mKeyStr = mKeyWord;// 接口返回，把请求参数设进入

			switchToListViewOrSearchFailedPad(true, mKeyWord);
			setRingListAdapter();
			if (mRingResult == null || !mRingResult.hasMore(mRingResult.getRingListSize())) {
				mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}

		} else if (networkError) {

			mSearchFailedLayout.setVisibility(View.GONE);
			mRefreshView.setVisibility(View.GONE);

			mRetryBtn.setVisibility(View.VISIBLE);
		} else {
			mRetryBtn.setVisibility(View.GONE);
			switchToListViewOrSearchFailedPad(false, mKeyWord);// 显示找不到结果
		}

	}

	/**
	 * @param keyStr
	 *            搜索关键词
	 * @param singer
	 *            歌手，可空
	 * @param quFormat
	 *            曲目格式，可空
	 */
	private void requestRing(String keyStr, String singer, String quFormat) {

		// A first-page search always sends search type "1" and a null sid. Later pages reuse the
		// values the server returns.
		SearchRingAndSuitRequest params = new SearchRingAndSuitRequest(keyStr, singer, quFormat,
				"1", null, isHotKey(keyStr), wordFrom());
		params.setRequestTypeId(SEARCH_RING_REQUEST_CODE); // 标识请求类型
		// 请求数据
		queryHelper = new VolleyRetryHelper(params, mRequestListener).execute(0L);

		// The wait dialog's id equals the request code, so onCancel and onTimeout can tell which
		// request to cancel. It times out after 60000 ms.
		showWaitDialog(true, 60000, params.getRequestTypeId());
	}

	private void onSearchRingResult(SearchRingAndSuitResult result, boolean requestTimeout) {

		if (result == null || !result.requestSuccess()) {
			/* 在线获取失败，加载本地缓存，初始化数据页面 */
			SearchRingAndSuitResult cacheResult = CacheForEverHelper.loadSearchRingResult(mKeyWord);
			if (cacheResult != null) {
				result = cacheResult;
			}
		} else if (result != null && result.ringSize() > 0) {// 保存缓存
			CacheForEverHelper.saveSearchRingResult(mKeyWord, result);
		}

		// 初始化Adapter
		if (result != null && result.ringSize() > 0) {// 铃声搜索结果数据不为空
			mRingResult = result;
			mTempRingResult = result;
		}

		initLayout(mTempRingResult, requestTimeout);
	}

	private void setRingListAdapter() {

		if (mRingResult == null) {
			mRingResult = new SearchRingAndSuitResult();
		}

		mAdapter = new SearchRingListAdapter(mActivity, mRingResult.mRingList, (ListView) mRefreshView
				.getRefreshableView(), mKeyWord, mRingResult.mRingCount, mRingResult.getTotal() - mRingResult.mRingCount,
				this);
		mRefreshView.setAdapter(mAdapter);

		setPlayNotifiExitSecPgFlag();
	}

	private void cancelRequest() {
		if (queryHelper != null) {
			queryHelper.cancel();
			queryHelper = null;
		}
	}

	@Override
	protected void cancelAllRequest() {

		cancelMoreSuitRequest();
		cancelMoreRingRequest();
		cancelRequest();
	}

	@Override
	public void onCancel(DialogInterface dialog) {

		super.onCancel(dialog);

		switch (((CustomProgressDialog) dialog).getDialogId()) {
		case SEARCH_RING_REQUEST_CODE:
			cancelRequest();
			break;

		default:
			break;
		}
	}

	@Override
	public void onTimeout(CustomProgressDialog dialog, int dialogId) {

		super.onTimeout(dialog, dialogId);
		dismissWaitDialog();

		switch (dialogId) {
		case SEARCH_MORE_RING_REQUEST_CODE:
			mIsRequestingMore = false;
			cancelMoreRingRequest();
			break;
		case SEARCH_RING_REQUEST_CODE:
			cancelRequest();
			break;

		default:
			break;
		}

		toast(R.string.network_timeout, "SearchResultViewEntity::3");
	}

	@Override
	protected void onPlayerError(String errorText) {

		super.onPlayerError(errorText);
		if (mAdapter != null) {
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

		if (this.mIsClickPlay) {
			loadPlayringAD();

			RingOptStore.incrementRingPlayIndex();
			this.mIsClickPlay = false;
		}

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}, 250);
	}

	@Override
	public void onClickPlay(int itemIndex, RingResItem item) {

		mIsClickPlay = true;

		int curOpenIndex = mAdapter.getOpenIndex();
		mCurPlayRingResItem = item;
		int res = playOrStop(mCurPlayRingResItem, itemIndex);
		if (res == 1) {// 开始播放
			mAdapter.setPlayingIndex(itemIndex);

			if (curOpenIndex != itemIndex) {// 切换铃声
				stopDownload();
				mAdapter.setDownloadState(0);
			}

			mAdapter.setPlayItem(mCurPlayItem);
			analyseSearchEvt("3", item, itemIndex);
			mAdapter.addPlayCount(itemIndex);
		} else if (res == 0) {// 停止播放
			analyseSearchEvt("4", item, itemIndex);
		}

		hideInputMethod();
	}

	@Override
	public void onClickNotificationPlay() {

		onClickPlay(mCurPlayIndex, mCurPlayRingResItem);
	}

	@Override
	public void onClickRingItem(int ringIndex, RingResItem item) {

		onClickPlay(ringIndex, item);
	}

	@Override
	public void onClickLike(int ringIndex, RingResItem r) {

		ConfigInfo config = SessionManager.getInstance().getConfigInfo();
		mEnjoyRingMark = r;
		if (config == null || config.isNotLogin()) {
			loginWithCaller(14, -1);
		} else {
			enjoyRing();
		}
	}

	@Override
	public void onClickSetColorRing(int ringIndex, RingResItem r) {

		if (r != null) {

			if (r.isCoolRingRes()) {
				analyseSearchEvt("5", r, ringIndex);
			} else {
				analyseSearchEvt("8", r, ringIndex);
			}

			setColorRing(r, false, ringIndex, true);

		}
	}

	@Override
	public void onClickOpen(int itemIndex, RingResItem item) {

		stopDownload();
		if (mAdapter.getOpenIndex() != itemIndex) {
			// 显示设置列表
			mAdapter.setDownloadState(0);// 重置
			mAdapter.setOpenIndex(itemIndex);
		} else {
			// 收起当前Item，重置下载状态
			mAdapter.setDownloadState(0);// 重置
			mAdapter.setOpenIndex(-1);
		}

		hideInputMethod();
	}

	/**
	 * The item of the current download. onDownloadCompleted reads its file name to find the saved
	 * file.
	 */
	private WebMusicItem mMusicItem;
	private MusicDownloadTask mWebDownload;

	/**
	 * What to do when a download finishes: 0 default color ring, 1 incoming call, 2 SMS, 3 alarm,
	 * 4 contact ring, 5 local-ring dialog. The initial value is -1.
	 */
	private int mSetType = -1;

	@Override
	public void onClickDownload(int ringIndex, RingResItem r, int setType) {

		mIsDownloadQieZi = false;
		mSetType = setType;
		stopDownload();
		if (NetworkUtils.isNetworkAvailable(mActivity)) {
			mDownloadingItem = r;
			setLocalRing("4", mDownloadingItem);
		}

		hideInputMethod();
	}

	@Override
	public void onClickShare(int itemIndex, RingResItem item) {

		mCurPlayDetailData = new SearchPlayDetailData(mCurPlayCategory, itemIndex, null,
				new RingPlayAtNotificationManager.NotificationRingItem(mKeyWord, item.getId(), item.getTitle(),
						item.mSinger, item), item);

		PlayState ps = getPlayer().getPlayState();
		PlayableItem pi = getPlayer().getCurrentItem();
		boolean isTheSameItem = mCurPlayIndex == itemIndex && ps == PlayState.PLAYING && pi == mCurPlayItem;
		mIsShareRingPlaying = isTheSameItem;

		mShareRingLabel = item;
	}

	@Override
	public void onClickDetail(int itemIndex, RingResItem item) {

		mViewDetailItem = item;
		gotoRingDetailActivity(mViewDetailItem, mCurPlayCategory, itemIndex, true, getFromType(), "0", mKeyWord);

		mCurPlayDetailData = new SearchPlayDetailData(mCurPlayCategory, itemIndex, null,
				new RingPlayAtNotificationManager.NotificationRingItem(mKeyWord, item.getId(), item.getTitle(),
						item.mSinger, item), item);

		MyApplication.getInstance().setRingDetailEvent(
				new RingDetailEvent(mRingResult, isHotKey(mKeyWord) ? "1" : "0", itemIndex, String
						.valueOf(mFromType + 1)));

		analyseSearchEvt("24", item, itemIndex);
	}

	/**
	 * Maps mFromType 0 to 3 to a source label. Any other value gives null.
	 */
	private String getFromType() {
		String from = null;
		switch (mFromType) {
		case 0:
			from = "search_hot";
			break;
		case 1:
			from = "search_input";
			break;

		case 2:
			from = "search_lenovo";
			break;
		case 3:
			from = "search_ringlabel";
			break;

		default:
			break;
		}

		return from;
	}

	@Override
	public void onClickDownloadCtrl(int position, RingResItem item) {

		if (mAdapter.getDownloadState() == 1) {// 正在下载
			stopDownload();
			mAdapter.setDownloadState(2);
		} else {
			startDownload();
			mAdapter.setDownloadState(1);
		}
	}

	/**
	 * The like state before the last toggle. likeRingOk reports its negation as the new state.
	 */
	private boolean mIsEnjoy;

	private void enjoyRing() {

		RingResItem enjoyRing = mEnjoyRingMark;
		if (enjoyRing != null) {

			BackgroundRequestPool bgPool = MyApplication.getInstance().getRequestPool();
			mIsEnjoy = enjoyRing.isLike();
			enjoyRing.setLike(!mIsEnjoy);
			if (mIsEnjoy) {
				enjoyRing.addLikeCount(-1);
			} else {
				enjoyRing.addLikeCount(1);
			}
			mAdapter.notifyDataSetChanged();

			ConfigInfo info = SessionManager.getInstance().getConfigInfo();
			String userId = info.getUserId();
			bgPool.submit(new SetOrCancelLikeRequest(userId, enjoyRing.getId(), "5", !mIsEnjoy), mIsEnjoy ? String
					.format("由于网络原因，取消喜欢\"%s\"失败", enjoyRing.getTitle()) : String.format("由于网络原因，喜欢\"%s\"失败",
					enjoyRing.getTitle()), mEnjoyRingMark, this);

		}
	}

	private void stopDownload() {

		if (mWebDownload != null) {
			mWebDownload.cancel();
			mWebDownload = null;
		}
	}

	private void startDownload() {

		String url = getDownloadUrl(mDownloadingItem);
		if (url != null) {
			String name = getRingTitle(mDownloadingItem, url);

			mMusicItem = new WebMusicItem();
			mMusicItem.setFileDownloadUrl(url);
			mMusicItem.setFileName(name);
			mWebDownload = new MusicDownloadTask(mMusicItem, mActivity, StoragePaths.getInstance().getRingDir(), true);
			mWebDownload.setListener(this);
			mWebDownload.startTask();
			mProgressTick = 0;
		}
	}

	@Override
	public void onBackgroundPoolRequestCompleted(BaseResult result, int requestType, String err, Object tag) {

		if (result == null || result.requestFailed()) {
			onBackgroundPoolRequestError(-1, requestType, err, tag);
		}
	}

	@Override
	public void onBackgroundPoolRequestError(int errorType, int requestType, final String err, final Object tag) {

		switch (requestType) {
		case 133:// 设置或取消喜欢
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					onSetOrCancelLikeFailed(err, tag);
				}
			});
			break;

		default:
			break;
		}
	}

	private void onSetOrCancelLikeFailed(String err, Object tag) {

		RingResItem r = (RingResItem) tag;
		if (r != null) {
			if (r.isLike()) {
				r.addLikeCount(-1);
			} else {
				r.addLikeCount(1);
			}
			r.setLike(!r.isLike());
			mAdapter.notifyDataSetChanged();
			toast(err);
		}
	}

	private void shareRingItem(RingResItem item) {
	}

	@Override
	public void onDownloadRingring(final String url) {

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (url == null || "".equals(url.trim())) {
					toast("设置失败，请稍后再试");
				} else {
					if (NetworkUtils.isNetworkAvailable(mActivity)) {
						// 开始下载
						startDownload();
						if (mAdapter != null) {
							mAdapter.resetProgress();// 重置进度
						}
					}
				}
			}
		});
	}

	@Override
	public void onDownloadStarted(WebMusicItem item) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAdapter != null) {
					mAdapter.updateDownloadProgress(0, 0);
					mAdapter.setDownloadState(1);
				}
			}
		});
	}

	@Override
	public void onProgressMax() {

	}

	/**
	 * Length of the progress tick cycle.
	 */
	public static final int PROGRESS_STEP = 5;

	private int mProgressTick = 0;

	@Override
	public void onProgress(WebMusicItem item) {

		if (item != null && mActivity != null) {
			final int curSize = item.getCurrentDownloadingSize();
			final int total = item.getFileLength();
			AppLog.logError("XXXXX", "进度：" + curSize + "/" + total);
			// 更新下载进度条
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mAdapter.getDownloadState() != 2) {
						mAdapter.updateDownloadProgress(curSize, total);
						mProgressTick = (mProgressTick + 1) % PROGRESS_STEP;
					}
				}
			});
		}
	}

	@Override
	public void onError(final boolean isConnection) {

		if (mAdapter != null && mActivity != null && !mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.updateDownloadProgress(0, 0);
					AppLog.logError("XXXXX", "onError设置为DOWNLOAD_SELECT");
					mAdapter.setDownloadState(0);
					if (isConnection) {
						toast(R.string.system_busy, "SearchResultViewEntity::4");
					} else {
						toast(R.string.network_disable_please_check_it, "SearchResultViewEntity::7");
					}
				}
			});
		}
	}

	@Override
	public void onSdcardSpaceError() {

		if (mAdapter != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.updateDownloadProgress(0, 0);
					AppLog.logError("XXXXX", "onSdcardSpaceError设置为DOWNLOAD_SELECT");
					mAdapter.setDownloadState(0);
					toast(R.string.sd_no_storage_tips, "SearchResultViewEntity::5");
				}
			});
		}
	}

	@Override
	public void onSdcardInvalid() {

		if (mAdapter != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.updateDownloadProgress(0, 0);
					AppLog.logError("XXXXX", "onSdcardInvalid设置为DOWNLOAD_SELECT");
					mAdapter.setDownloadState(0);
					toast(R.string.please_check_sd, "SearchResultViewEntity::6");
				}
			});
		}
	}

	private boolean mIsDownloadQieZi = false;

	@Override
	public void onDownloadCompleted() {
		if (mAdapter != null && mMusicItem != null && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.setDownloadState(0);
					if (mSetType == 0) {// 默认彩铃下载

						if (AppConfig.getInstance(mActivity).isGn()) {// 下载完成后加入手机媒体库
							String name = mMusicItem.getFileName();
							String path = StoragePaths.getInstance().getRingDir() + name;
							long length = FileUtil.getMediaDuration(path);
							if (length < 0) {
								length = 0;
							}
							int res = RingSetter.addToMediaStore(mActivity, path, name, length, false);
							if (1 == res) {// 成功
								AppLog.logError("mediastore", "下载成功后加入金立手机媒体库成功");
							} else {// 失败
								AppLog.logError("mediastore", "下载成功后加入金立手机媒体库失败");
							}
						}

						toastAfterDownloadComplete();
						return;
					}

					String name = mMusicItem.getFileName();
					String ringPath = StoragePaths.getInstance().getRingDir() + name;
					File file = new File(ringPath);
					if (!file.exists() || mIsDownloadQieZi) {
						AppLog.logError("ringset", "不应该到这里，这是一个BUG");
						return;// 文件不存在或者下载切歌文件
					}

					// 设置铃声，-1表示不提示结果
					int res = -1;
					if (mSetType == 5) {// 弹出本地铃声设置对话框
						showSetLocRingDialog(ringPath, name);
					} else if (mSetType == 1) {// 设置来电铃声

						res = RingSetter.setRingtonePrimary(mActivity, ringPath, name, getRingItemDuration(ringPath), false);
						if (res != 1)
							res = RingSetter.setRingtone(mActivity, ringPath, name, getRingItemDuration(ringPath), false);
					} else if (mSetType == 2) { // 设置短信
						res = RingSetter.setSmsRingPrimary(mActivity, ringPath, name, getRingItemDuration(ringPath), false);
						if (res != 1)
							res = RingSetter.setSmsRing(mActivity, ringPath, name, getRingItemDuration(ringPath), false);
					} else if (mSetType == 3) { // 设置定时提醒
						res = RingSetter.setAlarm(mActivity, ringPath, name, getRingItemDuration(ringPath), false);
					} else if (mSetType == 4) {// 为联系人设置专属铃声
						readContact(ringPath, name);
					}

					if (res == 1) {
						Toast.makeText(mActivity, "设置成功", Toast.LENGTH_SHORT).show();
					} else if (res != -1) {
						Toast.makeText(mActivity, "设置失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void showSetLocRingDialog(String ringPath, String ringName) {

		mSetLocalRingDlg = new SetLocalRingDialog(mActivity, this, 102, mDownloadingItem, mDownloadingItem.getId(),
				mDownloadingItem.getType(), ringPath, ringName, mHandler, this);
		mSetLocalRingDlg.setListener(new SetLocalRingDialog.SetLocalRingListener() {
			@Override
			public void onSetSuccess(int type) {

				switch (type) {
				case 1:// 设置来电铃声
					analyseSearchEvt("11", mDownloadingItem, mAdapter.getOpenIndex());
					break;
				case 3:// 设置闹钟铃声
					analyseSearchEvt("12", mDownloadingItem, mAdapter.getOpenIndex());
					break;
				case 4:// 设置短信铃声
					analyseSearchEvt("13", mDownloadingItem, mAdapter.getOpenIndex());
					break;

				default:
					break;
				}
			}

			@Override
			public void onCancelSet() {

			}

			@Override
			public void onSetFailed(int setType) {

				hintSetLocalRingFaild(setType);
			}
		});
		mSetLocalRingDlg.show();
	}

	private void hintSetLocalRingFaild(int setType) {
		// Resets and hides the dialog before the toast. The toast depends on the type: 1 incoming
		// call, 3 alarm, 4 SMS.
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

	private long getRingItemDuration(String ringFilePath) {
		// Prefers the duration reported for the ring, then the file's own duration, and clamps a
		// negative result to 0. For example, a reported 0 with a file probe of -1 yields 0.
		long duration = mDownloadingItem != null ? mDownloadingItem.getRingItemDuration() : 0;
		if (duration <= 0) {
			duration = FileUtil.getMediaDuration(ringFilePath);
		}

		if (duration < 0) {
			duration = 0;
		}
		return duration;
	}

	private void readContact(final String ringPath, final String ringName) {
		// Contacts are fetched asynchronously and the result is posted to mHandler. Meanwhile a
		// toast and a 30000 ms wait dialog with id -1 are shown, and onFetchOK dismisses the
		// dialog.
		new ContactFetcher().fetchContacts(mActivity, false, new ContactFetcher.ContactFetcherListener() {
			@Override
			public void onFetcherContactsComplete(final List<ContactInfo> infos) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onFetchOK(infos, ringPath, ringName);
					}
				});
			}

			@Override
			public void onFetcherSingleNubContactsComplete(List<SingleNumContactInfo> infos) {

			}
		});

		Toast.makeText(mActivity, "正在读取通讯录", Toast.LENGTH_LONG).show();
		showWaitDialog(true, 30000, -1);
	}

	private void onFetchOK(List<ContactInfo> infos, String ringPath, String ringName) {
		// An empty contact list only shows a toast. Otherwise the contact picker opens with
		// request code 102, carrying the ring name, path and contacts.
		dismissWaitDialog();
		if (infos == null || infos.isEmpty()) {
			Toast.makeText(mActivity, "未获取到联系人", Toast.LENGTH_LONG).show();
		} else {
			Intent i = new Intent(mActivity, SetSpecialRingActivity.class);
			i.putExtra("name", ringName);
			i.putExtra("path", ringPath);
			i.putExtra("contacts", new ContactListHelper(infos));
			startActivityForResult(i, 102, R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void handleOtherCommand(int commandId) {

		super.handleOtherCommand(commandId);

		switch (commandId) {
		case 13:
			if (mShareRingLabel != null) {
				shareRingItem(mShareRingLabel);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != Activity.RESULT_OK) {
			if (requestCode == 102 && resultCode == 1) {
				toast(R.string.set_ringring_failed);
			}
		} else if (requestCode == 102) {
			if (mSetLocalRingDlg != null && data != null) {
				Bundle extra = data.getBundleExtra("extra_intent_name");
				ContactInfo info = (ContactInfo) extra.getSerializable("extra_bundle_name");
				if (info == null) {
					return;
				}

				mSetLocalRingDlg.onSelectedSpecialUser(info);
				mSetLocalRingDlg.hide();
			} else {
				toast("设置成功");
			}

			analyseSearchEvt("14", mDownloadingItem, mAdapter.getOpenIndex());
		} else {
			switch (requestCode) {
			case ACTIVITYRESULT_QUERY_DETAIL:
				PlayState ps = getPlayer().getPlayState();
				PlayableItem pi = getPlayer().getCurrentItem();
				if (mCurPlayDetailData != null) {
					// When the player's current item is not the one recorded here, the index and
					// ring are taken from the detail data. The player's item is adopted only if it
					// is playing and the notification manager confirms it.
					SearchPlayDetailData mSearchPlayItemData = (SearchPlayDetailData) mCurPlayDetailData;

					mCurNotificationRingItem = mSearchPlayItemData.mPlayNotiItem;
					boolean isTheSameItem = pi == mCurPlayItem && mCurPlayItem != null;
					if (!isTheSameItem) {
						mCurPlayIndex = mSearchPlayItemData.mCurPlayIndex;
						mCurPlayRingResItem = mSearchPlayItemData.mRingItem;
						if (ps == PlayState.PLAYING
								&& RingPlayAtNotificationManager.getInstance().isPlayingItem(mCurNotificationRingItem)) {
							mCurPlayItem = pi;

							if (mAdapter != null) {
								mAdapter.setPlayItem(mCurPlayItem);
								mAdapter.setPlayingIndex(mCurPlayIndex);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
					RingPlayAtNotificationManager.getInstance().setPlayingItem(mCurNotificationRingItem);
				}

				break;
			case 102:
				if ((mSetLocalRingDlg != null)) {
					Bundle extra = data.getBundleExtra("extra_intent_name");
					ContactInfo info = (ContactInfo) extra.getSerializable("extra_bundle_name");
					if (info != null) {
						mSetLocalRingDlg.onSelectedSpecialUser(info);
						mSetLocalRingDlg.hide();
					}
				}
				break;

			default:
				break;
			}
		}
	}

	private void switchToListViewOrSearchFailedPad(boolean isSuitList, String keyString) {

		if (isSuitList) {
			mSearchFailedLayout.setVisibility(View.GONE);
			mRefreshView.setVisibility(View.VISIBLE);
		} else {
			mSearchFailedLayout.setVisibility(View.VISIBLE);
			mSearchFailedView.setText(formatSearchFialed(keyString));
			mRefreshView.setVisibility(View.GONE);
		}
	}

	private CharSequence formatSearchFialed(String keyString) {
		// Falls back to mClickText when no key is given. Text longer than 10 characters is cut to
		// 10 plus "...". The red span runs from index 2 to length + 4. For example, "abc" gives
		// end 7, which covers the quoted “abc” including both quote marks.
		String text = keyString == null ? mClickText : keyString;
		if (text == null) {
			text = " ";
		}

		if (text.length() > 10) {
			text = text.substring(0, 10);
			text += "...";
		}

		int start = 2;
		int end = text.length() + start + 2;
		String format = "搜索“%s”，0条结果";
		text = String.format(format, text);

		SpannableString ss = new SpannableString(text);
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#5a5a5a")), 0, text.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.client_normal_red)), start, end,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		return ss;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSearchFailedLayout.getVisibility() == View.VISIBLE && mRingResult != null && mAdapter != null) {
				switchToListViewOrSearchFailedPad(true, null);
			} else {
				stopPlayer();
				cancelAllRequest();
				mActivity.finish();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	public void stopPlay() {

		stopPlayer();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		if (!requestMoreRing() && !mIsRequestingMore) {
			mHandler.obtainMessage(MSG_REFRESH_COMPLETE).sendToTarget();
			toastNoMore();
		}
	}

	@Override
	protected void handleMessage(Message msg) {

		super.handleMessage(msg);

		switch (msg.what) {
		case MSG_REFRESH_COMPLETE: {
			mRefreshView.onRefreshComplete();
			break;
		}

		case MSGID_LOVE_RING_TOAST:
			likeRingOk();
			break;
		case MSGID_DISMISS_DLG:
			if (mLikeRingResultDlg != null && mLikeRingResultDlg.isShowing()) {
				mLikeRingResultDlg.dismiss();
			}
			break;

		case MSGID_LOAD_KEYWORD:
			// Builds the default label list from mDefaultList once mLoadRunnable has filled it.
			SearchLabelAdapter mLabelAdapter = new SearchLabelAdapter(mActivity, mDefaultList, this);
			mRetrySearchListView.setAdapter(mLabelAdapter);
			break;

		default:
			break;
		}
	}

	private SetOrCannelLikeRingSucessDialog mLikeRingResultDlg;
	/**
	 * Handler message ids for this fragment, distinct from each other.
	 */
	public static final int MSG_REFRESH_COMPLETE = 100100;
	public static final int MSGID_LOVE_RING_TOAST = 100200;
	public static final int MSGID_DISMISS_DLG = 100203;
	public static final int MSGID_LOAD_KEYWORD = 100400;

	@SuppressWarnings("deprecation")
	private void likeRingOk() {

		MyApplication.getInstance().notifyLikeChanged(!mIsEnjoy);

		if (mLikeRingResultDlg == null) {
			mLikeRingResultDlg = new SetOrCannelLikeRingSucessDialog(mActivity, !mIsEnjoy);
		} else {
			mLikeRingResultDlg.updateLikeStatus(!mIsEnjoy);
		}
		mLikeRingResultDlg.show();
		mHandler.sendEmptyMessageDelayed(MSGID_DISMISS_DLG, 1000);
	}

	/**
	 * The last text chosen by the button, a label or a default word. formatSearchFialed uses it
	 * when no key is given.
	 */
	private String mClickText;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (mDefaultList != null && position >= 0 && position < mDefaultList.size()) {
			mClickText = mDefaultList.get(position);
			startSearch(mClickText, "", "");
		}
	}

	@Override
	public void notifySetColorRingAdapter() {

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			ListAdapter adpater = (ListAdapter) parent.getAdapter();
			if (adpater != null) {
				Object item = adpater.getItem(position);
				if (item != null && item instanceof String) {
					if (mSearchMatchWordResult != null && mSearchMatchWordResult.mTipWordsList != null
							&& !mSearchMatchWordResult.mTipWordsList.isEmpty()) {
						// The dropdown was filled from mKeyWordList and may be filtered, so the
						// clicked word is looked up there to find its index in mTipWordsList.
						int matchIndex = mSearchMatchWordResult.mKeyWordList == null ? -1
								: mSearchMatchWordResult.mKeyWordList.indexOf(item);
						SearchKey curMatch = matchIndex >= 0
								&& matchIndex < mSearchMatchWordResult.mTipWordsList.size() ? mSearchMatchWordResult.mTipWordsList
								.get(matchIndex) : null;
						if (curMatch != null) {
							hideInputMethod();

							// As with the search button, the from-type is set before the search
							// is sent.
							mFromType = 2;
							searchKeyWord(curMatch);
						}
					}
				}
			}
		}
	};

	@Override
	public void onClickKeyWord(String clickKey) {

		mClickText = clickKey;
		mEditText.setText(mClickText);
		mEditText.setSelection(mClickText.length());
		startSearch(mClickText, "", "");
	}

	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			if (!mHandleInputMethod) {
				hideInputMethod();
			}
			mHandleInputMethod = true;
		} else {
			mHandleInputMethod = false;
		}
	}

	private boolean mHandleInputMethod = false;

	private ListHistoryEditText.OnTextChanged mTextChangeListener = new ListHistoryEditText.OnTextChanged() {
		@Override
		public void beforeEditTextChange(String text) {

		}

		@Override
		public void afterEditTextChange(String input) {

			if (!StringUtils.isEmpty(input)) {
				if (mRequestNetHelper == null) {
					mRequestNetHelper = new RequestNetRes();
				}

				mRequestNetHelper.requestSearchMatchWord(input.trim(), mNetWorkListener);
			}
		}

	};

	private RequestNetRes.OnNetWorkListener mNetWorkListener = new RequestNetRes.OnNetWorkListener() {

		@Override
		public void onNetWorkError(String errorCode, String err) {
			AppLog.logError("matchword", "请求接口联想词失败：：errorCode>>" + errorCode + "err>>" + err);

			if (mEditText.enoughToFilter()) {
				mEditText.performFiltering(mEditText.getText(), 0);
			}
		}

		@Override
		public void onNetWorkComplete(QuerySearchMatchWordResult result) {

			if (!mEditText.enoughToFilter()) {// 下拉框消失
				mEditText.dismissDropDown();
			} else {
				if (mEditText.getAdapter() == null || mEditText.getText() == null) {// 输入框无内容
				} else if (result.mKeyWord.equals(mEditText.getText().toString().trim())) {
					mSearchMatchWordResult = result;

					changeDataSet(result.mKeyWordList);
					mEditText.performFiltering(mEditText.getText().toString().trim(), 0);
				} else {
					// 接口数据异常，关键字跟请求参数不符，丢弃
				}
			}
		}

	};

	@Override
	public void onDialogPlayStart() {

		if (mAdapter != null) {
			mAdapter.setStopPlayIndex(-1);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void searchKeyWord(SearchKey curMatch) {
		// History stores the display name, while the search uses the keyword, singer and song of
		// the match.
		KeyWordHistory mHistory = KeyWordHistory.getInstance();
		mHistory.addKeyWord(curMatch.mFmtedName);
		startSearch(curMatch.keyword, curMatch.singer, curMatch.song);
	}

	private void analyseSearchEvt(String eCode, RingResItem item, int index) {
		// Sends search statistics with "1" for a hot keyword or "0" otherwise, and the source as
		// mFromType + 1.
		String input = isHotKey(mKeyWord) ? "1" : "0";
		StatEventReporter.getInstance().reportSearchStat(mRingResult, String.valueOf(mFromType + 1), input, item,
				String.valueOf(index), eCode);
	}

	private void analyseRingEvent(RingResItem item, String eCode) {

		EventStatHelper.getInstance().reportSearchEvent(getAnalyseOt(mKeyWord), "1", "0", mKeyWord, item.getId(),
				item.getTitle(), eCode);
	}

	/**
	 * Detail data that also keeps the ring, so onActivityResult can restore mCurPlayRingResItem.
	 */
	private class SearchPlayDetailData extends BaseBLIVFragment.PlayDetailData {

		public RingResItem mRingItem;

		public SearchPlayDetailData(int playCategory, int playIndex, BaseAdapter adapter,
				RingPlayAtNotificationManager.NotificationRingItem notiItem, RingResItem item) {
			super(playCategory, playIndex, adapter, notiItem);
			mRingItem = item;
		}

	}

	private void goH5GetMoney(Colres hit) {
		// Opens the web page of the activity with its link, name, description and id, plus a
		// location tag that joins a fixed prefix with the description. The popup is then closed.
		String entrance = "开通VIP后领红包活动|" + hit.desc;
		Intent intent = new Intent(mActivity, KuRingCordovaActivity.class);
		intent.putExtra("link_url", hit.linkurl);
		intent.putExtra("title", hit.name);
		intent.putExtra("sub_title", hit.desc);
		intent.putExtra("actid", hit.id);
		intent.putExtra("tag_loc", entrance);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);

		if (mGetMoneyWindow != null && mGetMoneyWindow.isShowing()) {
			mGetMoneyWindow.dismiss();
		}
	}

	@SuppressWarnings("deprecation") private void initGetMoneyPopWin() {
		View inflate = View.inflate(mActivity, R.layout.pop_get_money, null);
		mGetMoneyWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mGetMoneyWindow.setBackgroundDrawable(new BitmapDrawable());
		mGetMoneyWindow.setOutsideTouchable(true);
		mGetMoneyWindow.setFocusable(true);
		mGetMoneyPopImg = (ImageView) inflate.findViewById(R.id.img_get_money);
		inflate.setOnClickListener(new View.OnClickListener() {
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

				String url = mColres.linkurl;
				if (url != null && !url.startsWith("http://")) {
					url = "http://" + url;
				}

				if (StringUtils.isValidUrl(url)) {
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
		// Shows the popup centered on the root view, and only when it is not already showing.
		if (mGetMoneyWindow != null && !mGetMoneyWindow.isShowing()) {
			mGetMoneyWindow.showAtLocation(mRootView, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	protected void onPhoneLoginSuccess() {

		super.onPhoneLoginSuccess();

		// Type 14 matches the login started in onClickLike. It is reset to -1 before the like
		// completes, so it runs once.
		if (mBLIType == 14) {
			mBLIType = -1;
			enjoyRing();
		}
	}
}
