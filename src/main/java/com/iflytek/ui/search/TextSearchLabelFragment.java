/*
 * Runs a text search screen with an input box, a suggestion dropdown and a block of tappable
 * keyword labels. Keywords come from the result already held, else from a persistent cache, else
 * from a network request whose reply is then cached. updateLabelView packs the keywords into rows
 * that fit the screen width, and an empty view lets the user retry when loading fails. Each edit
 * sends a match-word request through RequestNetRes, and the reply fills the dropdown and is kept
 * so that a picked suggestion maps back to its SearchKey. Every search adds the word to the
 * keyword history and opens a result activity, or a setting-result activity when the fragment was
 * launched for ringtone setting.
 */
package com.iflytek.ui.search;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.ScreenUtils;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.config.AppConfig;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.control.ListHistoryEditText;
import com.iflytek.control.network.RequestNetRes;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querykeywords.QueryKeywordsRequest;
import com.iflytek.http.protocol.querykeywords.QueryKeywordsResult;
import com.iflytek.http.protocol.querysearchmatchword.QuerySearchMatchWordResult;
import com.iflytek.http.protocol.querysearchmatchword.SearchKey;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.utility.ActivityUtils;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.KeyWordHistory;
import com.iflytek.voiceshow.R;

import java.util.ArrayList;
import java.util.List;

public class TextSearchLabelFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener,
		PullToRefreshBase.OnRefreshListener<ListView>, HttpRequestListener,
		SearchLabelAdapter.OnSearchKeyWordsListener {

	public static final String KEY_IS_FROM_SET_RINGTINE_SEARCH = "key_is_from_set_ringtone_search";
	public static final String KEY_SETTYPE = "key_settype";

	/**
	 * Autocomplete field; its dropdown renders into mHistoryListView and is filled from
	 * mHistoryListAdapter.
	 */
	private ListHistoryEditText mEditText;
	private TextView mSearchBtn;
	private View mClearBtn;
	private ListView mHistoryListView;
	/**
	 * Backing list of mHistoryListAdapter, so on API 14 and later changeDataSet refills it in
	 * place instead of swapping adapters.
	 */
	private List<String> mHistoryWordList;
	private ArrayAdapter<String> mHistoryListAdapter;

	private ScrollView mKeyWordLayoutScroll;

	private LinearLayout mKeyWordsLayout;

	/**
	 * Keyword labels currently shown; kept across onAsyncAction calls so a later call skips both
	 * the cache and the network.
	 */
	private QueryKeywordsResult mKeyWordsResult;

	/**
	 * Handle of the pending keyword request; it is nulled once cancelled so a second cancel does
	 * nothing.
	 */
	private AbstractHttpRequest mReqHandler;
	private LayoutInflater mLayoutInflater;
	private View mEmptyViewLayout;
	private ViewStub mEmptyVS;
	/**
	 * Cleared whenever a result activity is started, and also when colour-ring setting is
	 * disabled.
	 */
	private boolean mShowInput = true;

	private boolean mIsFromSetRingtoneSearch = false;
	// 获取联系人
	private ContactInfo mContactInfo;
	/**
	 * Defaults to 2 only when no arguments exist; a bundle without the key makes Bundle.getInt
	 * yield 0.
	 */
	private int mSetType = 2;

	private RequestNetRes mRequestNetHelper;
	/**
	 * True while a drag or fling is in progress, so the keyboard is hidden once per gesture rather
	 * than on every state change.
	 */
	private boolean mHandleInputMethod = false;

	// 查询联想词结果列表数据
	private QuerySearchMatchWordResult mSearchMatchWordResult;

	/**
	 * Reads the launch arguments once; a missing bundle leaves the defaults in place and the
	 * contact info null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			mIsFromSetRingtoneSearch = arguments
					.getBoolean(KEY_IS_FROM_SET_RINGTINE_SEARCH);
			mSetType = arguments.getInt(KEY_SETTYPE);
			mContactInfo = (ContactInfo) arguments
					.getSerializable("key_setting_contactinfo");
		}
	}

	/**
	 * Wires the input box, its buttons, the label scroll area and the keyboard actions, then
	 * focuses the box only when colour-ring setting is allowed.
	 */
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup vg,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		View view = inflater.inflate(R.layout.text_search_label_layout, vg,
				false);
		mHistoryListView = (ListView) view.findViewById(R.id.history_text_listview);
		mEmptyVS = (ViewStub) view.findViewById(R.id.view_stub);
		mEditText = (ListHistoryEditText) view.findViewById(R.id.search_edit);
		mEditText.setAlwaysShowHistory(true);
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Three states: empty text turns the button grey, hides the clear button and the
			// dropdown; whitespace only shows clear but keeps the button grey; anything else turns
			// the button red.
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !s.toString().equalsIgnoreCase("")) {
					mClearBtn.setVisibility(View.VISIBLE);

					if (s.toString().trim().equalsIgnoreCase("")) {
						mSearchBtn.setTextColor(Color.parseColor("#999999"));
					} else {
						mSearchBtn.setTextColor(mActivity.getResources()
								.getColor(R.color.client_normal_red));
					}
				} else {
					mSearchBtn.setTextColor(Color.parseColor("#999999"));
					mClearBtn.setVisibility(View.INVISIBLE);
					mHistoryListView.setVisibility(View.GONE);
				}
			}
		});
		mEditText.setAdapterView(mHistoryListView);
		mEditText.setOnItemClickListener(mItemClickListener);
		// A threshold of one character means enoughToFilter is true as soon as the box holds any
		// text, which the match-word listener below relies on.
		mEditText.setThreshold(1);

		mClearBtn = view.findViewById(R.id.clear_edit);
		mClearBtn.setOnClickListener(this);
		mClearBtn.setVisibility(View.INVISIBLE);

		// A blank or missing configured hint keeps the layout's own hint.
		ConfigInfo config = SessionManager.getInstance().getConfigInfo();
		if (config != null) {
			String searchHint = config.getSearchHint();
			if (!StringUtils.isBlank(searchHint)) {
				mEditText.setHint(searchHint);
			}
		}

		mSearchBtn = (TextView) view.findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);

		mKeyWordLayoutScroll = (ScrollView) view
				.findViewById(R.id.keywords_layout_scroll);
		mKeyWordLayoutScroll.setOnTouchListener(new View.OnTouchListener() {

			// Returning false lets the scroll view still handle the touch, so scrolling works and
			// the keyboard goes away.
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				ActivityUtils.hideSoftInput(mEditText);
				return false;
			}
		});

		mKeyWordsLayout = (LinearLayout) view
				.findViewById(R.id.keywords_layout);

		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// IME_NULL covers an Enter key from a hardware keyboard, so both it and the search
				// action take the same path as tapping the search button.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL) {
					InputMethodManager imm = (InputMethodManager) mEditText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					onClick(mSearchBtn);
					return true;
				}
				return false;
			}
		});

		if (!AppConfig.getInstance(mActivity).isCanSetColRing()) {
			mShowInput = false;
			ActivityUtils.hideSoftInput(mEditText);
		} else {
			mEditText.setFocusable(true);
			mEditText.setFocusableInTouchMode(true);
			mEditText.requestFocus();
		}

		return view;
	}

	/**
	 * Hides the keyboard while input is enabled and collapses any dropdown left open from before
	 * the fragment was paused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mShowInput) {
			ActivityUtils.hideSoftInput(mActivity);
		} else
			mShowInput = false;
		flowerCollectorPageStart();
		if(mHistoryListView != null) {
			mHistoryListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Releases the match-word helper before the base class tears down.
	 */
	@Override
	public void onDestroy() {
		if (mRequestNetHelper != null)
			mRequestNetHelper.onDestroy();
		super.onDestroy();
	}

	private void initLayout() {
		initAdapter();
	}

	/**
	 * Hides the empty view first so a retry does not show stale failure state; the wait dialog and
	 * the silent timer both track the request by its type id.
	 */
	private void requestKeyResult(boolean showWaitDialog) {
		setEmptyViewVisibility(false);
		QueryKeywordsRequest queryKeywordsRequest = new QueryKeywordsRequest();
		// Asks for up to 1000 keywords in one page.
		queryKeywordsRequest.setPageSize("1000");
		mReqHandler = RequestDispatcher.sendRequestWithContext(
				queryKeywordsRequest, this,
				queryKeywordsRequest.getPostContent(), mActivity);
		if (showWaitDialog) {
			showWaitDialog(true, 0, queryKeywordsRequest.getRequestTypeId());
		} else
			startTimer(queryKeywordsRequest.getRequestTypeId());
	}

	private void cancelRequest() {
		if (mReqHandler != null) {
			mReqHandler.cancel();
			mReqHandler = null;
		}
	}

	/**
	 * Runs each time onAsyncAction completes, giving the box a fresh empty adapter and hooking up
	 * the text listener that fires match-word requests.
	 */
	private void initWordHis() {
		mHistoryWordList = new ArrayList<String>();
		mHistoryListAdapter = new ArrayAdapter<String>(mActivity,
				R.layout.textsearchitem, mHistoryWordList);
		mEditText.setAdapter(mHistoryListAdapter);
		mHistoryListAdapter.setNotifyOnChange(true);
		mEditText.setOnTextChangedListener(mTextChangeListener);
	}

	/**
	 * On API 14 and later the existing adapter is cleared and refilled, and because notifyOnChange
	 * is on the dropdown redraws itself; older versions get a new adapter only when the list is
	 * not null.
	 */
	@SuppressLint("NewApi")
	public void changeDataSet(List<String> lst) {
		if (Build.VERSION.SDK_INT >= 14) {
			if (mHistoryWordList != null && mHistoryListAdapter != null) {
				if (mHistoryListAdapter != null) {
					mHistoryListAdapter.clear();
					mHistoryListAdapter.addAll(lst);
				}
			}
		} else {
			if (lst != null) {
				mEditText.setAdapter(new ArrayAdapter<String>(mActivity,
						R.layout.textsearchitem, lst));
			}
		}
	}

	/**
	 * Loading order: held result, then the persistent cache, then a network request with no
	 * dialog; only the cache path renders at once, the network path renders in its callbacks.
	 */
	@Override
	protected void onAsyncAction() {
		super.onAsyncAction();
		if (mKeyWordsResult == null || mKeyWordsResult.getList() == null
				|| mKeyWordsResult.getList().isEmpty()) {
			mKeyWordsResult = CacheForEverHelper.loadKeyWords();
			if (mKeyWordsResult == null
					|| mKeyWordsResult.size() <= 0) {
				requestKeyResult(false);
			} else
				initLayout();
		}
		initWordHis();
	}

	@Override
	public void onPause() {
		super.onPause();
		flowerCollectorPageEnd();
	}

	/**
	 * Guarantees a non-null result object before rendering, so later null checks only need to look
	 * at its list.
	 */
	private void initAdapter() {
		if (mKeyWordsResult == null) {
			mKeyWordsResult = new QueryKeywordsResult();
		}
		updateLabelView();
	}

	/**
	 * The from_type extra is 0 for a history or label tap, 2 for a list pick and 1 for a typed
	 * search; the history flag wins when both flags are set.
	 */
	private void gotoSearchResultActivity(String keyWord, boolean historyClick,
			boolean listClick) {

		KeyWordHistory.getInstance().addKeyWord(keyWord);
		Intent intent = new Intent(mActivity, SearchResultActivity.class);
		SearchKey searchKey = new SearchKey(keyWord);
		intent.putExtra("search_key", searchKey);

		if (historyClick) {
			intent.putExtra("from_type", 0);
		} else if (listClick) {
			intent.putExtra("from_type", 2);
		} else {
			intent.putExtra("from_type", 1);
		}
		mShowInput = false;
		startActivity(intent);
	}

	/**
	 * A user cancelling the wait dialog also aborts the keyword request.
	 */
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		super.onCancel(dialogInterface);
		cancelRequest();
	}

	/**
	 * Only a timeout for request type 159 cancels the keyword request.
	 */
	@Override
	public void onTimeout(CustomProgressDialog dialog, int requestTypeId) {
		super.onTimeout(dialog, requestTypeId);
		switch (requestTypeId) {
		case 159:
			cancelRequest();
			break;
		}
	}

	@Override
	protected void onTickTimeout(int timeCount) {
		super.onTickTimeout(timeCount);
		switch (timeCount) {
		case 208:
		case 159:
			cancelRequest();
		}
	}

	/**
	 * A null result is handled as an error with code -1, so the empty view can still appear.
	 */
	@Override
	public void onHttpRequestCompleted(final BaseResult result,
			final int requestTypeId) {
		if (result == null) {
			onHttpRequestError(-1, requestTypeId, null);
			return;
		}
		stopTimer(requestTypeId);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissWaitDialog();
				setEmptyViewVisibility(false);
				// Only a successful result of type 159 is cast to QueryKeywordsResult, cached and
				// shown; a failed result renders whatever keywords are already held.
				if (result.requestSuccess()) {
					switch (requestTypeId) {
					case 159:
						mKeyWordsResult = (QueryKeywordsResult) result;
						CacheForEverHelper.saveKeyWords(mKeyWordsResult);
						initLayout();
						break;
					}
				} else
					initLayout();
			}
		});
	}

	/**
	 * Renders what is held and shows the retry view only when no keyword is available at all.
	 */
	@Override
	public void onHttpRequestError(int errorCode, int requestTypeId, String err) {
		stopTimer(requestTypeId);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissWaitDialog();
				initLayout();
				if (mKeyWordsResult == null || mKeyWordsResult.isEmpty()) {
					setEmptyViewVisibility(true);
				}

			}
		});
	}

	/**
	 * The empty view reaches this method only after setEmptyViewVisibility has inflated it and set
	 * this listener.
	 */
	@Override
	public void onClick(View v) {
		if (v == mSearchBtn) {
			startSearch(false, false);
		} else if (v == mClearBtn) {
			mEditText.setText("");
			mEditText.requestFocus();
			InputMethodManager imm = (InputMethodManager) mEditText.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Reopens the keyboard so the user can type again straight after clearing.
			imm.showSoftInput(mEditText, 0);
		} else if (v == mEmptyViewLayout) {
			requestKeyResult(true);
		}
	}

	/**
	 * Blank or whitespace-only input shakes the box instead of searching; otherwise the trimmed
	 * text is used and the dropdown is closed first.
	 */
	private void startSearch(final boolean historyClick, boolean listClick) {
		CharSequence charSeq = mEditText.getText();
		if (StringUtils.isBlank(charSeq)) {
			Animation shack_animation = AnimationUtils.loadAnimation(mActivity,
					R.anim.shake);
			mEditText.startAnimation(shack_animation);
		} else {
			mEditText.dismissDropDown();
			String searchValue = charSeq.toString().trim();
			if (mIsFromSetRingtoneSearch) {
				gotoSearchRingOnRecommend(historyClick, listClick, new SearchKey(searchValue, "", ""));
			} else {
				gotoSearchResultActivity(searchValue, historyClick, listClick);
			}
		}
	}

	/**
	 * Callback from the label adapter; a null keyword is ignored and a tap counts as a
	 * history-style click.
	 */
	@Override
	public void onClickKeyWord(String string) {
		if (string != null) {
			if (mIsFromSetRingtoneSearch) {
				gotoSearchRingOnRecommend(true, false, new SearchKey(string, "", ""));
			} else {
				gotoSearchResultActivity(string.trim(), true, false);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Example: a fling following a drag leaves the flag true, so the keyboard is hidden once;
	 * returning to idle resets it for the next gesture.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			if (!mHandleInputMethod) {
				hideInputMethod();
			}
			mHandleInputMethod = true;
		} else
			mHandleInputMethod = false;
	}

	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/**
	 * The stub is inflated on first use and then nulled, because a ViewStub can inflate only once;
	 * later calls just toggle the inflated view.
	 */
	private void setEmptyViewVisibility(boolean show) {

		if (show) {
			mKeyWordsLayout.setVisibility(View.GONE);
			mHistoryListView.setVisibility(View.GONE);
			if (mEmptyViewLayout == null) {
				mEmptyViewLayout = mEmptyVS.inflate();
				mEmptyViewLayout.setOnClickListener(this);
				mEmptyVS = null;
			}
			mEmptyViewLayout.setVisibility(View.VISIBLE);
		} else {
			// Hiding the empty view does not restore the history list, which stays under the input
			// box's control.
			mKeyWordsLayout.setVisibility(View.VISIBLE);
			if (mEmptyViewLayout != null) {
				mEmptyViewLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Pull-to-refresh reloads the keywords without a wait dialog.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		requestKeyResult(false);
	}

	/**
	 * The first flag selects source 0, the list flag 2, otherwise 1; the contact, setting type and
	 * key travel in one bundle so the result screen can finish the setting.
	 */
	private void gotoSearchRingOnRecommend(boolean usekeyBord, boolean listClick, SearchKey searchKey) {
		KeyWordHistory.getInstance().addKeyWord(searchKey.mFmtedName);

		Intent intent = new Intent(mActivity, SearchResultForSettingActivity.class);
		Bundle bundle = new Bundle();

		if (usekeyBord) {
			bundle.putInt("search_result_key_from", 0);
		} else if (listClick){
			bundle.putInt("search_result_key_from", 2);
		} else {
			bundle.putInt("search_result_key_from", 1);
		}
		bundle.putInt("search_result_key_settingtype", mSetType);
		bundle.putSerializable("key_setting_contactinfo", mContactInfo);
		bundle.putSerializable("search_result_key_searchkey", searchKey);
		intent.putExtra("search_result_for_setting_bundle", bundle);
		mShowInput = false;
		// Request code 1024 is matched in onActivityResult to pass the outcome back.
		startActivityForResult(intent, 1024,
				R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * When the setting screen returns OK with data, the host activity takes over that result and
	 * finishes, closing search as well.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1024:
				if (data != null) {
					mActivity.setResult(resultCode, data);
					mActivity.finish();
				}
				break;
			}
		}
	}

	/**
	 * Used for a picked suggestion: the SearchKey from the match-word result is sent rather than
	 * one built from the typed text, always with from_type 2.
	 */
	private void startLenovoSearch(SearchKey searchKey) {
		KeyWordHistory.getInstance().addKeyWord(searchKey.mFmtedName);
		Intent intent = new Intent(mActivity, SearchResultActivity.class);
		intent.putExtra("search_key", searchKey);
		intent.putExtra("from_type", 2);
		mShowInput = false;
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a Back press is checked; held-key repeats go straight to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			// With an unspecified soft input mode, a Back press is consumed only when it hides the
			// keyboard. Any other case falls through to the default handling.
			if (mActivity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				InputMethodManager imm = (InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0)) {
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Row width available to labels, computed once as screen width minus 24dp and reused across
	 * renders.
	 */
	private int mLabelLayoutWidth = 0;
	private Paint mLabelTextPaint;
	private int mLabelTextLeftMargin;
	private int mLabelTextHeight = 0;

	/**
	 * Flow layout: each label is appended to the current row until the running width passes the
	 * row limit, then a new row starts with that label.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void updateLabelView() {
		if (mKeyWordsResult == null || mKeyWordsResult.getList() == null
				|| mKeyWordsResult.getList().isEmpty()) {
			mKeyWordsLayout.setVisibility(View.GONE);
			return;
		}
		mKeyWordsLayout.setVisibility(View.VISIBLE);
		List<String> reList = mKeyWordsResult.getList();
		// Rebuilds all rows from scratch on each call, so repeated renders do not stack
		// duplicates.
		mKeyWordsLayout.removeAllViews();
		if (mLabelLayoutWidth == 0)
			mLabelLayoutWidth = ScreenUtils.getScreenWidth(mActivity)
					- DensityUtils.dipToPixels(24.0f, mActivity);
		int rightMargen = DensityUtils.dipToPixels(8.0f, mActivity);
		int verticaltopMarge = DensityUtils.dipToPixels(12.0f, mActivity);

		int i;
		LinearLayout linearLayout = new LinearLayout(mActivity);

		int totalSize = reList.size();
		int width = 0;
		int rowCount = 0;
		for (i = 0; i < totalSize; ++i) {
			// Blank keywords are skipped and add nothing to the running width.
			if (StringUtils.isBlank(reList.get(i)))
				continue;
			final String tag = reList.get(i);

			TextView textView = (TextView) mLayoutInflater.inflate(
					R.layout.voice_search_label, null);
			textView.setText(tag);
			textView.setOnClickListener(new View.OnClickListener() {

				// Putting the tag into the box first lets startSearch read it as ordinary input
				// and apply the same trimming.
				@Override
				public void onClick(View v) {
					mEditText.setText(tag);
					mEditText.setSelection(tag.length());
					startSearch(true, false);

				}
			});
			if (mLabelTextHeight == 0)
				mLabelTextHeight = DensityUtils.dipToPixels(28.0f, mActivity);
			LinearLayout.LayoutParams st = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, mLabelTextHeight);
			st.rightMargin = rightMargen;
			st.gravity = Gravity.CENTER_VERTICAL;
			int labelWidth = getLabelWidth(tag);
			width += labelWidth;

			// the current row is full: close it and start a new one with this label
			if (width > mLabelLayoutWidth) {
				LinearLayout.LayoutParams layoutParams = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

				}
				layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, mLabelTextHeight + 2);
				layoutParams.bottomMargin = verticaltopMarge;
				// If a single label is wider than the whole row, the empty row is not added and
				// the label starts a row of its own.
				if (linearLayout.getChildCount() > 0) {
					mKeyWordsLayout.addView(linearLayout, layoutParams);
					rowCount++;
				}
				width = labelWidth;
				linearLayout = new LinearLayout(mActivity);
				linearLayout.addView(textView, st);
			} else {
				linearLayout.addView(textView, st);
			}
		}
		LinearLayout.LayoutParams layoutParams = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

		}
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				mLabelTextHeight + 2);
		layoutParams.bottomMargin = 0;
		// The loop has no break, so here i equals totalSize and the last row is added with no
		// bottom margin.
		if (i == totalSize) {
			mKeyWordsLayout.addView(linearLayout, layoutParams);
		}
	}

	/**
	 * Returns 0 for blank text; otherwise the text width at 14dp plus 28dp, e.g. 120px of text
	 * plus 56px at density 2 gives 176.
	 */
	private int getLabelWidth(String text) {
		int result = 0;
		if (!StringUtils.isBlank(text)) {
			// The paint and padding are built lazily on the first measurement and then reused for
			// every label.
			if (mLabelTextPaint == null) {
				mLabelTextPaint = new Paint();
				mLabelTextPaint.setTextSize(DensityUtils.dipToPixelsCopy(
						14.0f, mActivity));
				mLabelTextLeftMargin = DensityUtils.dipToPixels(28.0f,
						mActivity);
			}
			result = (int) mLabelTextPaint.measureText(text, 0, text.length());
			result += mLabelTextLeftMargin;
		}
		return result;
	}


	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			ListAdapter listAdapter = (ListAdapter) adapter.getAdapter();
			if (listAdapter != null) {
				Object object = listAdapter.getItem(position);
				if (object != null && object instanceof String) {
					// The clicked item is located in mKeyWordList, whose index then selects the
					// entry in mTipWordsList. Both come from the same result in onNetWorkComplete.
					if (mSearchMatchWordResult != null
							&& mSearchMatchWordResult.mTipWordsList != null
							&& !mSearchMatchWordResult.mTipWordsList.isEmpty()) {
						int index = mSearchMatchWordResult.mKeyWordList != null
								? mSearchMatchWordResult.mKeyWordList.indexOf(object) : -1;
						// A word not found, or an index past the tip list, yields null and the
						// click does nothing.
						SearchKey searchKey = (index >= 0
								&& index < mSearchMatchWordResult.mTipWordsList.size())
								? mSearchMatchWordResult.mTipWordsList.get(index) : null;
						if (searchKey != null) {
							hideInputMethod();
							if (mIsFromSetRingtoneSearch) {
								gotoSearchRingOnRecommend(false, true, searchKey);
							} else {
								startLenovoSearch(searchKey);
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Each non-blank edit sends a match-word request for the trimmed text; the helper is created
	 * on first use.
	 */
	private ListHistoryEditText.OnTextChanged mTextChangeListener = new ListHistoryEditText.OnTextChanged() {

		@Override
		public void beforeEditTextChange(String s) {
		}

		@Override
		public void afterEditTextChange(String s) {
			if (!StringUtils.isBlank(s)) {
				if (mRequestNetHelper == null)
					mRequestNetHelper = new RequestNetRes();

				mRequestNetHelper.requestSearchMatchWord(s.trim(),
						mNetWorkListener);
			}
		}
	};

	/**
	 * Handles replies to match-word requests and decides whether they still match the box.
	 */
	private RequestNetRes.OnNetWorkListener mNetWorkListener = new RequestNetRes.OnNetWorkListener() {

		@Override
		public void onNetWorkError(String errorCode, String err) {
			AppLog.logError("yychai", "请求接口联想词失败：：errorCode>>" + errorCode
					+ "err>>" + err);
			// On failure the dropdown is still filtered against the current adapter contents, so
			// earlier entries can show.
			if (mEditText.enoughToFilter())
				mEditText.performFiltering(mEditText.getText(), 0);
		}

		@Override
		public void onNetWorkComplete(QuerySearchMatchWordResult result) {
			// If the box was emptied while the request was pending, the dropdown is closed and the
			// reply dropped.
			if (!mEditText.enoughToFilter()) {
				mEditText.dismissDropDown();
				return;
			}

			// Stale replies are discarded: a reply for "a" arriving after the text became "ab"
			// fails this check. Only a matching reply is stored for item clicks and fed to the
			// dropdown.
			if (mEditText.getAdapter() != null
					&& mEditText.getText() != null
					&& result.mKeyWord
							.equals(mEditText.getText().toString().trim()
									.toString())) {
				mSearchMatchWordResult = result;
				changeDataSet(result.mKeyWordList);
				mEditText.performFiltering(mEditText.getText().toString()
						.trim(), 0);
			}
		}
	};

}
