/*
 * Drives the "mine" tab: it shows the user's current color ring, default ringtone, SMS and alarm
 * sounds, lets each be previewed or changed, and holds account actions such as DIY membership,
 * logout, cache cleaning, update check and feedback. Local ring paths are read on a background
 * task, handed back through mHandler as LOAD_INFO_FINISH, and then drawn by onQueryRingsOK and
 * showCurColorRingLayout. The color ring is fetched from the server per bound caller number, and
 * its result arrives through onHttpRequestCompleted or onVolleyResponse before reaching
 * onQueryDefaultColorRingResult. Playback goes through the base class's playOrStop, and the
 * onPlayer* hooks turn the base's current index back into a play-button id so that only one button
 * and one marquee look active at a time.
 */
package com.iflytek.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.ChannelReader;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.cache.CacheManager;
import com.iflytek.common.utils.ScreenUtils;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.config.AppConfig;
import com.iflytek.config.RingOptStore;
import com.iflytek.business.compat.JsPreloadManager;
import com.iflytek.business.model.RingStatusCache;
import com.iflytek.control.AlwaysMarqueeTextView;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.control.PlayButton;
import com.iflytek.control.dialog.ConductDialog;
import com.iflytek.control.dialog.CustomAskDialog;
import com.iflytek.http.HttpCancelHelper;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.loadconfig.UserBusinessInfo;
import com.iflytek.http.protocol.querycurcolorring.DefColorRingResult;
import com.iflytek.http.protocol.querycurcolorring.QueryCurColorRingRequest;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.http.protocol.queryhomeres.SuitItem;
import com.iflytek.http.protocol.queryimports.AppImport;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusRequest;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.phoneshow.api.PhoneShowAPI;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.item.LocalFileItem;
import com.iflytek.player.item.NetUrlItem;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.FeedbackActivity;
import com.iflytek.ui.HomeTabFragmentActivity;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.MineTabFragmentActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.UpdateActivity;
import com.iflytek.ui.UpgradeDiyringLvZuanActivity;
import com.iflytek.ui.UserWorkActivity;
import com.iflytek.ui.base.ActivityResultListener;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.ui.helper.RingHelper;
import com.iflytek.ui.setring.SelectRingActivity;
import com.iflytek.ui.setring.SetRingForContactsActivity;
import com.iflytek.upgrade.AppUpdateManager;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.DefaultRingProvider;
import com.iflytek.utility.AnalyticsUtil;
import com.iflytek.utility.ImageLoader;
import com.iflytek.utility.ThirdPartySdkBridge;
import com.iflytek.voiceshow.R;
import com.evnelia.util.RingtoneSetter;

import java.io.File;
import java.io.IOException;

public class MineTabFragment extends BaseBLIVFragment implements
		View.OnClickListener, HttpRequestListener, RequestBridge.RequestCallback {

	private static final String TAG = "MineTabFragment";

	/**
	 * Request code values live in one range, and the message codes below sit far above them, so
	 * they never collide with the small numbers used elsewhere.
	 */
	public static final int CMD_LOGIN_GET_USERINFO1 = 504;
	private static final int REQUEST_CODE_CHANGE_CR = 1000;
	private static final int REQUEST_CODE_OPEN_VIP = 1001;
	private final static int LOAD_INFO_FINISH = 100001;
	private static final int REFRESH__INFO_FINISH = 100003;
	/** 最大重新查询个人业务状态次数。在未获得个人业务状态信息，重新查询。防止出错无法停止查询。 */
	private static final int MAX_RE_QUERY_USER_STATUS_TIMES = 10;

	/**
	 * Preview kinds kept in mCurPlayType and mWantPlayType. They are a separate numbering from
	 * mSetType: the alarm is 1 here but 2 as a set type, and the default ring is 4 here but 1
	 * there.
	 */
	private static final int PLAY_TYPE_COLORRING = 0;
	private static final int PLAY_TYPE_ALARM = 1;
	private static final int PLAY_TYPE_SMS = 2;
	private static final int PLAY_TYPE_DEFAULT_RING = 4;

	/**
	 * Registered in createView and unregistered in onDestroy; a "diy_status_changed" broadcast
	 * redraws the DIY badge and the open-DIY button.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("diy_status_changed".equals(intent.getAction())) {
				refreshUserDiyStatus();
			}
		}
	};

	protected AbstractHttpRequest mReqHandler;
	// 当前设置的类型：彩铃，闹铃，短信，默认铃声
	private int mSetType;

	/**
	 * mWantPlayType is set when a play button is tapped, and it is copied into mCurPlayType only
	 * once onPlayerStarted fires. isTheSamePlayableItem compares the two to tell a second tap
	 * apart from a new request.
	 */
	private int mCurPlayType = -1;
	private int mWantPlayType = -1;

	private View mCheckUpdateBtn;

	private View mDefaultRingLayout;
	private AlwaysMarqueeTextView mDefaultRingTv;
	private View mContactRingLayout;
	private View mOpenDiyBtn;
	private View mStoreRingBtn;
	private View mLocalRingBtn;
	private View mFeedBackBtn;
	private View mCleanCacheBtn;
	private TextView mCacheSizeTv;
	private View mLogOutBtn;
	private View mSMSLayout;
	private View mAlarmLayout;

	private PlayButton mPlayColorRing;
	private PlayButton mPlayAlarm;
	private PlayButton mPlaySms;
	private PlayButton mPlayRingTone;

	private TextView mSetColorRing;
	private TextView mSetAlarm;
	private TextView mSetSms;
	private TextView mSetDefaultRing;

	private TextView mCallerTv;
	// 彩铃设置界面
	private RelativeLayout mCRingLayout;
	private AlwaysMarqueeTextView mColorRingTv;
	private AlwaysMarqueeTextView mAlarmTv;
	private AlwaysMarqueeTextView mSmsTv;

	/**
	 * Last color ring returned by the server. It is cleared on logout, when no caller is bound, or
	 * when the server answers 200001 ("no ring set").
	 */
	private RingResItem mDefaultRingInfo = null; // 手机默认彩铃
	private View mScrollLayout;
	private ConductDialog mConductDlg;

	private ImageView mDiyStatusIcon;
	private boolean mCRingChanged = false;

	private AudioInfo mCurRingtone;
	private AudioInfo mCurSms;
	private AudioInfo mCurAlarm;
	private boolean mIsUserChanged = false;
	private String mUserID;
	private CustomAskDialog mLogoutDlg;

	private boolean mIsChangingUserIcon = false;

	private boolean mRefreshRingsInfo = false;

	/**
	 * Runs off the UI thread from onPageStart. It rereads the three local ring settings and raises
	 * mRefreshRingsInfo only when something changed, so onQueryRingsOK can skip redrawing
	 * otherwise.
	 */
	private Runnable mLoadingRingsTask = new Runnable() {
		@Override
		public void run() {
			mRefreshRingsInfo = false;

			DefaultRingProvider drp = new DefaultRingProvider();
			// The fields are filled as the code stands: mCurRingtone from getRingtone, mCurSms
			// from getNotification and mCurAlarm from getAlarm. defSystemAudioInfo is built but
			// not stored.
			AudioInfo smsAudioInfo = new AudioInfo(drp.getRingtone(mActivity));
			AudioInfo alarmAudioInfo = new AudioInfo(drp.getNotification(mActivity));
			AudioInfo defRingToneAudioInfo = new AudioInfo(
					drp.getAlarm(mActivity));

			AudioInfo defSystemAudioInfo = new AudioInfo(
					drp.getSystemDefaultRing(mActivity));

			if (null == mCurRingtone) {
				mRefreshRingsInfo = true;
			} else {
				// A value counts as unchanged when both paths are non-blank and equal ignoring
				// case, or when both are blank. For example, "/r/A.mp3" against "/r/a.mp3" is
				// unchanged, null against "" is unchanged, and "x" against "" triggers a refresh.
				// A null previous value always triggers one.
				if (!(StringUtils.isNotBlank(mCurRingtone.mPath)
						&& StringUtils.isNotBlank(smsAudioInfo.mPath) && mCurRingtone.mPath
							.equalsIgnoreCase(smsAudioInfo.mPath))
						&& !(StringUtils.isBlank(mCurRingtone.mPath) && StringUtils
								.isBlank(smsAudioInfo.mPath))) {
					mRefreshRingsInfo = true;
				}
			}

			if (null == mCurSms) {
				mRefreshRingsInfo = true;
			} else {
				if (!(StringUtils.isNotBlank(mCurSms.mPath)
						&& StringUtils.isNotBlank(alarmAudioInfo.mPath) && mCurSms.mPath
							.equalsIgnoreCase(alarmAudioInfo.mPath))
						&& !(StringUtils.isBlank(mCurSms.mPath) && StringUtils
								.isBlank(alarmAudioInfo.mPath))) {
					mRefreshRingsInfo = true;
				}
			}

			if (null == mCurAlarm) {
				mRefreshRingsInfo = true;
			} else {
				if (!(StringUtils.isNotBlank(mCurAlarm.mPath)
						&& StringUtils.isNotBlank(defRingToneAudioInfo.mPath) && mCurAlarm.mPath
							.equalsIgnoreCase(defRingToneAudioInfo.mPath))
						&& !(StringUtils.isBlank(mCurAlarm.mPath) && StringUtils
								.isBlank(defRingToneAudioInfo.mPath))) {
					mRefreshRingsInfo = true;
				}
			}

			mCurRingtone = smsAudioInfo;
			mCurSms = alarmAudioInfo;
			mCurAlarm = defRingToneAudioInfo;
			// Posts the result to mHandler, so the views are touched in handleMessage rather than
			// on the worker thread.
			mHandler.obtainMessage(LOAD_INFO_FINISH).sendToTarget();
		}
	};

	/**
	 * Decides whether the color ring must be fetched again. It fetches when the caller number
	 * differs from mCurCaller, when forceRequest is set, when no ring is cached, or when
	 * RingHelper's saved title differs from the cached ring's title. Otherwise it draws the cached
	 * title, but only the first time, guarded by mHasShowCurColorRing.
	 */
	private void showCurColorRingLayout(boolean forceRequest) {
		ConfigInfo config = SessionManager.getInstance().getConfigInfo();
		boolean isLogin = config.isLogin();
		boolean hasCaller = config.hasCaller();
		String caller = config.getCaller();
		if (isLogin && hasCaller) {
			mCallerTv.setText(getString(R.string.def_cr_tip, caller));

			UserBusinessInfo bliInfo = config.getUserBussnessInfo();
			// mCurCaller is null after logout, so the first call after a login always fetches.
			if (!caller.equals(mCurCaller)) {
				mCurCaller = caller;
				mCRingLayout.setVisibility(View.VISIBLE);
				requestCurColorRing();
			} else {
				if (forceRequest) {
					requestCurColorRing();
				} else {
					String saveRingTitle = RingHelper.getInstance().getSavedRingTitle();
					if (null != mDefaultRingInfo
							&& (StringUtils.isNotBlank(saveRingTitle) && !saveRingTitle
									.equals(mDefaultRingInfo.getTitle()))) {
						requestCurColorRing();
					} else if (null == mDefaultRingInfo) {
						requestCurColorRing();
					} else {
						if (!mHasShowCurColorRing) {
							mHasShowCurColorRing = true;
							String title = mDefaultRingInfo.getTitle();
							mCRingLayout.setVisibility(View.VISIBLE);
							mColorRingTv.setText(title);
							mPlayColorRing.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		} else {
			// Clearing mCurCaller and mDefaultRingInfo makes the next logged-in call fetch again
			// instead of showing a stale ring.
			mCurCaller = null;
			mDefaultRingInfo = null;
			String reason = isLogin ? "绑定手机号" : "登录";
			String desc = "查看彩铃需要" + reason;
			SpannableString op = new SpannableString(desc);
			UnderlineSpan sp = new UnderlineSpan();
			ForegroundColorSpan fg = new ForegroundColorSpan(mActivity
					.getResources().getColor(R.color.client_normal_red));
			// Only the trailing action word is underlined and turned red: the prefix "查看彩铃需要" has
			// 6 characters, so the span covers 6 to 8 for "登录" and 6 to 11 for "绑定手机号".
			op.setSpan(sp, "查看彩铃需要".length(), desc.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			op.setSpan(fg, "查看彩铃需要".length(), desc.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mColorRingTv.setText(op);
			mCallerTv.setText(R.string.ring);

			mPlayColorRing.setVisibility(View.GONE);
		}
	}

	/**
	 * Caller number whose color ring was last requested; compared in showCurColorRingLayout to
	 * detect a changed binding.
	 */
	private String mCurCaller;
	/**
	 * Set to true once the cached title has been drawn. No code in this class sets it back to
	 * false.
	 */
	private boolean mHasShowCurColorRing = false;

	/**
	 * Sets mIsUserChanged and remembers the current user id in mUserID. When logged in, the flag
	 * is true if the id differs from the stored one. When logged out, the flag is true only if no
	 * id was stored, and the stored id is cleared.
	 */
	private void refreshUserChangedInfo() {
		// 判断用户是否有改变。当前登录用户是否是切换过的用户。
		this.mIsUserChanged = false;
		ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
		// 用户已经登录，登录用户和之前用户不同。
		if (configInfo != null && !configInfo.isNotLogin()) {
			String tmpUserId = configInfo.getUserId();
			if (!tmpUserId.equals(mUserID)) {
				mIsUserChanged = true;
			}
			mUserID = tmpUserId;
		} else {
			// 当前未登录
			this.mIsUserChanged = StringUtils.isBlank(mUserID);
			mUserID = null;
		}
	}

	/** 查询个人业务状态次数，防止一直没查询到。 */
	private int mReQueryTimes = 0;

	/**
	 * _hasCaller is true here for any logged-in state, not for a bound number. Logged-out users
	 * get the open-DIY button (when color rings may be set) and lose the DIY badge and logout
	 * button.
	 */
	private void refreshUserInfo() {
		ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
		boolean _hasCaller = false;
		if (configInfo != null && !configInfo.isNotLogin()) {
			_hasCaller = true;
			if (configInfo.isLogin()) {
				refreshUserDiyStatus();
				mLogOutBtn.setVisibility(View.VISIBLE);
			}
		}
		if (!_hasCaller) {
			if (AppConfig.getInstance(mActivity).isCanSetColRing()) {
				mOpenDiyBtn.setVisibility(View.VISIBLE);
			}
			mDiyStatusIcon.setVisibility(View.GONE);
			mLogOutBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected String formatAudioCacheFileName(Object object) {
		String filName = null;
		if (mCurPlayCategory == -1) {
			if (object instanceof NetUrlItem) {
				NetUrlItem netUrlItem = (NetUrlItem) object;
				String url = netUrlItem.getUrl();
				filName = StoragePaths.getInstance().getAudioFilePath(url);
			} else if (object instanceof LocalFileItem) {
				LocalFileItem item = (LocalFileItem) object;
				filName = item.getPath();
			}
		} else {
			if (!AppConfig.getInstance(mActivity).isGn()) {
				SuitItem.SuitRing tmpRing = (SuitItem.SuitRing) object;
				filName = formatPlayCacheFileBySuitRing(tmpRing);
			}
		}
		return filName;
	}

	@Override
	protected PlayableItem createPlayableItem(Object object, String url) {
		if (mCurPlayCategory == -1) {
			return (PlayableItem) object;
		} else if (AppConfig.getInstance(mActivity).isGn()) {
			return null;
		}
		return createPlayableItemBySuitRing((SuitItem.SuitRing) object, url);
	}

	@Override
	protected boolean isTheSamePlayableItem(PlayableItem item1,
			PlayableItem item2, int id1, int id2) {
		// Counts as the same item only if the preview type has not changed and the item is the
		// same object reference, with the same index and category. Building a new NetUrlItem or
		// LocalFileItem on each tap therefore gives a different reference.
		return mCurPlayType == mWantPlayType && item1 == item2
				&& mCurPlayIndex == id2 && mCurPlayCategory == id1;
	}

	@Override
	public void notifySetColorRingAdapter() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@SuppressLint("InflateParams")
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params from the container are not applied here.
		View view = inflater.inflate(R.layout.current_ring_layout, null);
		mOpenDiyBtn = view.findViewById(R.id.open_diyring_btn);
		mCRingLayout = (RelativeLayout) view
				.findViewById(R.id.cur_colorring_layout);
		mColorRingTv = (AlwaysMarqueeTextView) view
				.findViewById(R.id.cur_coloring_name);
		mAlarmTv = (AlwaysMarqueeTextView) view
				.findViewById(R.id.cur_alarm_name);
		mSmsTv = (AlwaysMarqueeTextView) view.findViewById(R.id.cur_sms_name);
		mDefaultRingTv = (AlwaysMarqueeTextView) view
				.findViewById(R.id.cur_default_ring_name);
		mPlayColorRing = (PlayButton) view.findViewById(R.id.play_colorring);
		mPlayAlarm = (PlayButton) view.findViewById(R.id.play_alarm);
		mPlaySms = (PlayButton) view.findViewById(R.id.play_sms);
		mPlayRingTone = (PlayButton) view.findViewById(R.id.play_default_ring);

		mPlayColorRing.setPauseBgImg(R.drawable.btn_play_stop);
		mPlaySms.setPauseBgImg(R.drawable.btn_play_stop);
		mPlayAlarm.setPauseBgImg(R.drawable.btn_play_stop);
		mPlayRingTone.setPauseBgImg(R.drawable.btn_play_stop);

		mPlayColorRing.setPlayStatusIcon(R.drawable.btn_play_start);
		mPlaySms.setPlayStatusIcon(R.drawable.btn_play_start);
		mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_start);
		mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_start);

		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The play buttons' content size is 26dp in pixels. With a density of 2.0, for example,
		// that is 52 px.
		int contentSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 26, metric);
		mPlayColorRing.setContentSize(contentSize);
		mPlaySms.setContentSize(contentSize);
		mPlayAlarm.setContentSize(contentSize);
		mPlayRingTone.setContentSize(contentSize);

		mSetColorRing = (TextView) view.findViewById(R.id.set_colorring);
		mSetAlarm = (TextView) view.findViewById(R.id.set_alarm);
		mSetSms = (TextView) view.findViewById(R.id.set_sms);
		mSetDefaultRing = (TextView) view.findViewById(R.id.set_default_ring);
		mCallerTv = (TextView) view.findViewById(R.id.cur_caller);

		mOpenDiyBtn.setOnClickListener(this);

		mPlayColorRing.setOnClickListener(this);
		mPlayAlarm.setOnClickListener(this);
		mPlaySms.setOnClickListener(this);
		mPlayRingTone.setOnClickListener(this);

		mSetColorRing.setOnClickListener(this);
		mSetAlarm.setOnClickListener(this);
		mSetSms.setOnClickListener(this);
		mSetDefaultRing.setOnClickListener(this);
		mCRingLayout.setOnClickListener(this);

		mAlarmLayout = view.findViewById(R.id.alarm_layout);
		mAlarmLayout.setOnClickListener(this);
		// The alarm row is hidden when ChannelReader reports an excluded channel.
		if (!ChannelReader.isNotExcludedChannel()) {
			mAlarmLayout.setVisibility(View.GONE);
		}

		mSMSLayout = view.findViewById(R.id.sms_layout);
		mSMSLayout.setOnClickListener(this);

		// 默认铃声
		mDefaultRingLayout = view.findViewById(R.id.default_ring_layout);
		mDefaultRingLayout.setOnClickListener(this);

		mContactRingLayout = view.findViewById(R.id.contact_ring_layout);
		mContactRingLayout.setOnClickListener(this);

		mStoreRingBtn = view.findViewById(R.id.store_ring_layout);
		mLocalRingBtn = view.findViewById(R.id.local_ring_layout);

		mStoreRingBtn.setOnClickListener(this);
		mLocalRingBtn.setOnClickListener(this);

		mDiyStatusIcon = (ImageView) view.findViewById(R.id.diy_status_icon);
		mDiyStatusIcon.setVisibility(View.GONE);
		mLogOutBtn = view.findViewById(R.id.logout_btn);
		// Config type 2 picks the standalone update button and any other value picks the whole
		// row; onClick handles both ids the same way.
		if (AppConfig.getInstance(mActivity).getMineTabCheckUpdatesType() == 2) {
			mCheckUpdateBtn = view.findViewById(R.id.check_update);
		} else {
			mCheckUpdateBtn = view.findViewById(R.id.check_update_layout);
		}

		mCheckUpdateBtn.setVisibility(View.VISIBLE);

		mCleanCacheBtn = view.findViewById(R.id.clean_cache_layout);
		if (!AppConfig.getInstance(mActivity).isMineTabSupportClearCache()) {
			mCleanCacheBtn.setVisibility(View.GONE);
		}
		mCacheSizeTv = (TextView) view.findViewById(R.id.clean_cache_size_tv);

		mFeedBackBtn = view.findViewById(R.id.feedback_layout);

		mScrollLayout = view.findViewById(R.id.scroll_layout);

		mLogOutBtn.setOnClickListener(this);
		mCheckUpdateBtn.setOnClickListener(this);
		mCleanCacheBtn.setOnClickListener(this);

		mFeedBackBtn.setOnClickListener(this);
		if (!AppConfig.getInstance(mActivity).isCanSetColRing()) {
			mOpenDiyBtn.setVisibility(View.GONE);
			mCRingLayout.setVisibility(View.GONE);
			mStoreRingBtn.setVisibility(View.GONE);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("diy_status_changed");
		// Must stay paired with the unregisterReceiver call in onDestroy; registering twice or
		// skipping the unregister would break that pairing.
		mActivity.registerReceiver(mBroadcastReceiver, filter);

		// Screens 540 px wide or narrower get a smaller caller label so the text fits.
		if (ScreenUtils.getScreenWidth(mActivity) <= 540) {
			mCallerTv.setTextSize(14);
		}
		return view;
	}

	@Override
	public void onPageStart() {
		super.onPageStart();
		// Starts the background reread of the local ring settings; its result comes back as
		// LOAD_INFO_FINISH.
		CacheForEverHelper.runAsync(mLoadingRingsTask);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Work is done only when the view exists and the page is the visible one. onPageStart is
		// called here only when the host is MineTabFragmentActivity, and other hosts must call it
		// themselves.
		if (getView() != null && getUserVisibleHint()) {
			if (mActivity instanceof MineTabFragmentActivity) {
				onPageStart();
			}
			ThirdPartySdkBridge.recordPageStart(mActivity, TAG);
			calcCacheSizeinBg();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ThirdPartySdkBridge.recordPageEnd(mActivity, TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected void onHandleInitLogic() {
		refreshUserChangedInfo();
		refreshUserInfo();
	}

	@Override
	public void onHttpRequestCompleted(final BaseResult result,
			final int requestTypeId) {
		// The HTTP callback is posted to the UI thread before touching the views. Only request
		// type 108 is routed, to the color ring handler.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissWaitDialog();
				stopTimer(requestTypeId);
				switch (requestTypeId) {
				case 108: {
					onQueryDefaultColorRingResult(result);
				}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onHttpRequestError(int errorCode, final int requestTypeId,
			String exception) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A failed 108 request is handled like an empty result, so the row falls back to
				// its failure text.
				if (requestTypeId == 108) {
					onQueryDefaultColorRingResult(null);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.check_update:
		case R.id.check_update_layout:
			if (AppConfig.getInstance(mActivity).isUseUpdateActivity()) {
				analyseEvt("437");
				UpdateActivity.start(mActivity);
			} else {
				AnalyticsUtil.onEvent(mActivity, "minetab_click_update");
				checkUpdate();
			}
			break;
		case R.id.open_diyring_btn:
			AnalyticsUtil.onEvent(mActivity, "minetab_click_openvip");
			onClickOpenDiy();
			break;
		case R.id.cur_colorring_layout:
			onClickColorRingLayout();
			break;
		case R.id.play_colorring:
			// Each play branch flags the start as user driven for onPlayerStarted. It passes the
			// play button's id negated as the index, because onPlayerStarted and onPlayerError
			// negate mCurPlayIndex again to match the button ids. Nothing plays if the item has no
			// audio URL or path.
			mIsClickPlay = true;
			mCurPlayCategory = -1;
			if (null != mDefaultRingInfo
					&& null != mDefaultRingInfo.getAudioUrl()) {
				mWantPlayType = PLAY_TYPE_COLORRING;
				String url = mDefaultRingInfo.getAudioUrl();
				// The URL host is rewritten by FreeFlowHelper before playback.
				String tempUrl = FreeFlowHelper.rewriteFreeFlowHost(mActivity,
						url);
				NetUrlItem item = new NetUrlItem(tempUrl, mActivity);
				playOrStop(item, -id);

				setMarqueeStatus(PLAY_TYPE_COLORRING);
			}
			break;
		case R.id.set_colorring:
			AnalyticsUtil.onEvent(mActivity, "minetab_click_setcolorring");
			mSetType = 0;
			onSetRingtone(true);
			break;
		case R.id.cur_coloring_name:
			// The ring name is tapped only when no number is bound; onUnBindedCaller then starts a
			// login or a binding with code 1.
			onUnBindedCaller(1);
			break;
		case R.id.default_ring_layout:
		case R.id.set_default_ring:
			AnalyticsUtil.onEvent(mActivity, "minetab_click_setphonering");
			mSetType = 1;
			onSetRingtone(false);
			break;
		case R.id.play_default_ring:
			mIsClickPlay = true;
			mCurPlayCategory = -1;
			if (null != mCurRingtone && null != mCurRingtone.mPath) {
				mWantPlayType = PLAY_TYPE_DEFAULT_RING;
				String mPath = mCurRingtone.mPath;
				LocalFileItem item = new LocalFileItem(mPath);
				playOrStop(item, -id);
				setMarqueeStatus(PLAY_TYPE_DEFAULT_RING);
			}
			break;
		case R.id.alarm_layout:
		case R.id.set_alarm:
			AnalyticsUtil.onEvent(mActivity, "minetab_click_setalarm");
			mSetType = 2;
			onSetRingtone(false);
			break;
		case R.id.play_alarm:
			mIsClickPlay = true;
			mCurPlayCategory = -1;
			if (null != mCurAlarm && null != mCurAlarm.mPath) {
				mWantPlayType = PLAY_TYPE_ALARM;
				String mPath = mCurAlarm.mPath;
				LocalFileItem item = new LocalFileItem(mPath);
				playOrStop(item, -id);
				setMarqueeStatus(PLAY_TYPE_ALARM);
			}
			break;
		case R.id.set_sms:
		case R.id.sms_layout:
			AnalyticsUtil.onEvent(mActivity, "minetab_click_setsms");
			mSetType = 3;
			onSetRingtone(false);

			break;
		case R.id.play_sms:
			mIsClickPlay = true;
			mCurPlayCategory = -1;
			if (null != mCurSms && null != mCurSms.mPath) {
				mWantPlayType = PLAY_TYPE_SMS;
				String mPath = mCurSms.mPath;
				LocalFileItem item = new LocalFileItem(mPath);
				playOrStop(item, -id);
				setMarqueeStatus(PLAY_TYPE_SMS);
			}
			break;
		case R.id.contact_ring_layout: {
			AppImport appImport = AppImport
					.getCurAppImport(AppImport.IMPORT_TYPE_VIP_CONTACT);
			// The config decides between a promotional dialog and opening the contacts ring screen
			// directly.
			if (AppConfig.getInstance(mActivity).isShowVipContactDialog()) {
				showConductDialog(appImport);
			} else {
				AnalyticsUtil.onEvent(mActivity, "minetab_click_setcontactsring");
				onSetContactsRing();
			}
		}
			break;
		case R.id.store_ring_layout:
			AnalyticsUtil.onEvent(mActivity, "minetab_click_storering");
			checkEnjoyedList();
			break;
		case R.id.local_ring_layout:
			AnalyticsUtil.onEvent(mActivity, "minetab_click_downloadring");
			checkDownloadList();
			break;
		case R.id.feedback_layout:
			AnalyticsUtil.onEvent(mActivity, "minetab_click_feedback");
			feedback();
			break;
		case R.id.clean_cache_layout:
			cleanCache();
			break;
		case R.id.logout_btn:
			AnalyticsUtil.onEvent(mActivity, "minetab_click_logout");
			logout();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the caches through KuRingManagerService, then resets the size label without measuring
	 * again.
	 */
	private void cleanCache() {
		StatEventReporter.getInstance().reportCheckStat("9",
				"清理缓存", "设置");
		KuRingManagerService.cleanCache(mActivity);
		toast(R.string.clear_cache_complete, "");
		mCacheSizeTv.setText(R.string.clear_cache_empty_format);
	}

	private void calcCacheSizeinBg() {
		if (AppConfig.getInstance(mActivity).isMineTabSupportClearCache()) {
			// Measures the audio cache directory plus the image cache off the UI thread, then
			// formats the total in bytes on the UI thread. Any exception is swallowed and the
			// label keeps its old text.
			CacheForEverHelper.runAsync(new Runnable() {
				@Override
				public void run() {
					try {
						StoragePaths cacheHelper = StoragePaths.getInstance();
						final float total = cacheHelper
								.getDirSize(new File(cacheHelper.getAudioCacheDir()))
								+ ImageLoader.getCacheSize();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String left;
								// Below 100 bytes the cache counts as empty, below 1 MiB it shows
								// in KB, and otherwise in MB. For example, 51,200 bytes gives 50.0
								// for the KB format and 2,621,440 bytes gives 2.5 for the MB
								// format.
								if (total < 100) {
									left = getString(R.string.clear_cache_empty_format);
								} else if (total < 1024 * 1024) {
									float result = total / 1024;
									left = getString(
											R.string.clear_cache_in_k_format,
											result);
								} else {
									float result = total / (1024 * 1024);
									left = getString(
											R.string.clear_cache_in_m_format,
											result);
								}
								mCacheSizeTv.setText(left);
							}
						});
					} catch (Exception e) {
					}
				}
			});
		}
	}

	private void gotoCheckVip() {
		Intent intent = new Intent(mActivity,
				UpgradeDiyringLvZuanActivity.class);
		// Uses activityResultTask, so coming back from the VIP page redraws the DIY status.
		startActivityForResult(intent, activityResultTask,
				REQUEST_CODE_OPEN_VIP, R.anim.push_left_in,
				R.anim.push_right_out);
	}

	/**
	 * A user who is not logged in is sent to login, and a logged-in user without a caller is sent
	 * to binding. When both are present it does nothing.
	 */
	private void onUnBindedCaller(int ringSetColorRing) {
		ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
		if (configInfo == null || !configInfo.isLogin()) {
			loginWithCallerAtSetColorring(ringSetColorRing, -1);
		} else if (!configInfo.hasCaller()) {
			bindCallerAtSetColorring(ringSetColorRing, -1);
		}
	}

	/**
	 * Only the row being previewed scrolls as a marquee and takes focus; the others end with an
	 * ellipsis. -1 resets every row, and any other value leaves them untouched.
	 */
	private void setMarqueeStatus(int index) {
		switch (index) {
		case PLAY_TYPE_COLORRING:
			mColorRingTv.setFocus(true);
			mColorRingTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);

			mDefaultRingTv.setFocus(false);
			mDefaultRingTv.setEllipsize(TextUtils.TruncateAt.END);

			mAlarmTv.setFocus(false);
			mAlarmTv.setEllipsize(TextUtils.TruncateAt.END);

			mSmsTv.setFocus(false);
			mSmsTv.setEllipsize(TextUtils.TruncateAt.END);
			break;
		case PLAY_TYPE_ALARM:
			mColorRingTv.setFocus(false);
			mColorRingTv.setEllipsize(TextUtils.TruncateAt.END);

			mDefaultRingTv.setFocus(false);
			mDefaultRingTv.setEllipsize(TextUtils.TruncateAt.END);

			mAlarmTv.setFocus(true);
			mAlarmTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);

			mSmsTv.setFocus(false);
			mSmsTv.setEllipsize(TextUtils.TruncateAt.END);
			break;
		case PLAY_TYPE_SMS:
			mColorRingTv.setFocus(false);
			mColorRingTv.setEllipsize(TextUtils.TruncateAt.END);

			mDefaultRingTv.setFocus(false);
			mDefaultRingTv.setEllipsize(TextUtils.TruncateAt.END);

			mAlarmTv.setFocus(false);
			mAlarmTv.setEllipsize(TextUtils.TruncateAt.END);

			mSmsTv.setFocus(true);
			mSmsTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			break;
		case PLAY_TYPE_DEFAULT_RING:
			mColorRingTv.setFocus(false);
			mColorRingTv.setEllipsize(TextUtils.TruncateAt.END);

			mDefaultRingTv.setFocus(true);
			mDefaultRingTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);

			mAlarmTv.setFocus(false);
			mAlarmTv.setEllipsize(TextUtils.TruncateAt.END);

			mSmsTv.setFocus(false);
			mSmsTv.setEllipsize(TextUtils.TruncateAt.END);
			break;
		case -1:
			mColorRingTv.setFocus(false);
			mColorRingTv.setEllipsize(TextUtils.TruncateAt.END);

			mDefaultRingTv.setFocus(false);
			mDefaultRingTv.setEllipsize(TextUtils.TruncateAt.END);

			mAlarmTv.setFocus(false);
			mAlarmTv.setEllipsize(TextUtils.TruncateAt.END);

			mSmsTv.setFocus(false);
			mSmsTv.setEllipsize(TextUtils.TruncateAt.END);
			break;
		default:
			break;
		}
	}

	private void onClickColorRingLayout() {
		ConfigInfo config = SessionManager.getInstance().getConfigInfo();
		if (!config.isLogin() || !config.hasCaller()) {
			onUnBindedCaller(1);
		} else {
			mSetType = 0;
			onSetRingtone(true);
		}
	}

	/**
	 * In the Gn config, setting a system ring needs write-settings permission. Without it the user
	 * is asked to grant it and no ring picker opens. The color ring does not need this check.
	 */
	private void onSetRingtone(boolean isColorRing) {
		if (!isColorRing && AppConfig.getInstance(mActivity).isGn()
				&& !RingtoneSetter.canWriteSettings(mActivity)) {
			toast("允许修改系统设置,铃声才能设置成功哦!");
			RingtoneSetter.requestWriteSettings(mActivity);
		} else {
			// Preview playback is stopped before leaving for the picker.
			stopPlayer();
			Intent intent = new Intent(mActivity, SelectRingActivity.class);
			intent.putExtra("type", mSetType);
			startActivityForResult(intent, REQUEST_CODE_CHANGE_CR,
					R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	/**
	 * Handles the color ring result. On success with an item it caches and shows the item. On
	 * success without one and code 200001 it shows "not set" and returns early. In any other case,
	 * if nothing is cached it shows the failure text, and a failed response also shows the
	 * server's description.
	 */
	private void onQueryDefaultColorRingResult(BaseResult result) {
		mCRingLayout.setVisibility(View.VISIBLE);
		if (null != result && result.requestSuccess()) {
			DefColorRingResult dRingResult = (DefColorRingResult) result;
			if (null != dRingResult.mDefColorRingItem) {
				mDefaultRingInfo = dRingResult.mDefColorRingItem;
				if (StringUtils.isNotBlank(mDefaultRingInfo.getAudioUrl())) {
					mPlayColorRing.setVisibility(View.VISIBLE);
				}
				mCRingChanged = false;
				mColorRingTv.setText(mDefaultRingInfo.getTitle());
			} else if ("200001".equals(result.getReturnCode())) {
				mDefaultRingInfo = null;
				mPlayColorRing.setVisibility(View.GONE);

				mColorRingTv.setText("你还没有设置过彩铃");
				return;
			}
		}

		// 非200001时显示 获取失败，否则可能显示 已设置 + 获取失败
		if (mDefaultRingInfo == null) {
			mColorRingTv.setText("获取失败");
			mPlayColorRing.setVisibility(View.GONE);

		}

		if (result == null) {
			mCRingChanged = false;
		} else {
			if (!result.requestSuccess()) {
				toast(result.getReturnDesc());
			}
		}
	}

	private void requestCurColorRing() {
		// A blank caller sends nothing. Otherwise the request goes out with this fragment as its
		// callback and the row shows the loading text until the result arrives.
		String caller = SessionManager.getInstance().getConfigInfo().getCaller();
		if (!(StringUtils.isBlank(caller))) {
			RequestBridge.createRequest(new QueryCurColorRingRequest(caller),
					MineTabFragment.this).send();
			this.mCRingLayout.setVisibility(View.VISIBLE);
			mColorRingTv.setText("正在获取中...");
		}
	}

	private void onSetContactsRing() {
		stopPlayer();
		Intent intent = new Intent(mActivity, SetRingForContactsActivity.class);
		AudioInfo defaultRingInfo = this.mCurRingtone;
		// The current default ringtone goes to the contacts screen under "key_default_ring".
		intent.putExtra("key_default_ring", defaultRingInfo);
		// AnimationActivity hosts get slide-in animations; any other host starts the activity
		// plainly.
		if (mActivity instanceof AnimationActivity) {
			((AnimationActivity) mActivity).startActivity(intent,
					R.anim.push_left_in, R.anim.push_right_out);
		} else {
			mActivity.startActivity(intent);
		}
	}

	@Override
	protected void bindCallerSuccess() {
		String caller = SessionManager.getInstance().getConfigInfo().getCaller();
		mCallerTv.setText(getString(R.string.def_cr_tip, caller));
		UserBusinessInfo info = SessionManager.getInstance().getConfigInfo()
				.getUserBussnessInfo();
		refreshUserDiyStatus();
		if (null != info && info.isRingtoneUser()) {
			requestCurColorRing();
		}

		if (!AppConfig.getInstance(mActivity).isGn()
				&& mBLIType == 27) {
			mBLIType = -1;
			getCallerSuccessByOpenDiy();
		}
	}

	@Override
	protected void onPhoneLoginSuccess() {
		if (mBLIType == 21) {
			mBLIType = -1;
			checkEnjoyedList();
		}

		if (hasCaller()) {
			showCurColorRingLayout(true);

			refreshUserChangedInfo();
			refreshUserInfo();
			String caller = SessionManager.getInstance().getConfigInfo()
					.getCaller();
			mCallerTv.setText(getString(R.string.def_cr_tip, caller));
			UserBusinessInfo info = SessionManager.getInstance()
					.getConfigInfo().getUserBussnessInfo();
			if (null != info && info.isRingtoneUser()) {
				requestCurColorRing();
			}
		} else {
			mCallerTv.setText(R.string.ring);
		}
		if (!AppConfig.getInstance(mActivity).isGn()
				&& mBLIType == 27) {
			mBLIType = -1;
			getCallerSuccessByOpenDiy();
		}
	}

	/**
	 * The button is hidden in both branches. The DIY status query, which may lead on to the VIP
	 * page, is sent only when the config allows opening DIY rings.
	 */
	private void getCallerSuccessByOpenDiy() {
		if (!SessionManager.getInstance().getConfigInfo().isCanOpenDiyRing()) {
			mOpenDiyBtn.setVisibility(View.GONE);
		} else {
			mOpenDiyBtn.setVisibility(View.GONE);
			queryDiyStatus();
		}
	}

	public void setShowSeekNew(boolean show) {}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Order matters: the local rows are drawn first, then the color ring row, and then the
		// user-change and account state are recomputed.
		case LOAD_INFO_FINISH:
			onQueryRingsOK();
			showCurColorRingLayout(false);
			refreshUserChangedInfo();
			refreshUserInfo();
			break;
		default:
			break;
		}
	}

	private void onQueryRingsOK() {
		// Nothing is redrawn unless mLoadingRingsTask saw a change.
		if (!mRefreshRingsInfo)
			return;
		if (null != mCurRingtone) {
			mCurRingtone.mName = formatDiaplayName(mCurRingtone.mName,
					mCurRingtone.mPath);
		}
		if (null != mCurSms) {
			mCurSms.mName = formatDiaplayName(mCurSms.mName, mCurSms.mPath);
		}
		if (null != mCurAlarm) {
			mCurAlarm.mName = formatDiaplayName(mCurAlarm.mName, mCurAlarm.mPath);
		}

		if (null != mDefaultRingInfo
				&& null != mDefaultRingInfo.getAudioUrl()) {
			mPlayColorRing.setVisibility(View.VISIBLE);
		} else {
			mPlayColorRing.setVisibility(View.GONE);
		}
		if (null != mCurAlarm && null != mCurAlarm.mPath) {
			mPlayAlarm.setVisibility(View.VISIBLE);
		} else {
			// Local play buttons use INVISIBLE so the row keeps its spacing, while the color ring
			// button uses GONE.
			mPlayAlarm.setVisibility(View.INVISIBLE);
		}
		if (null != mCurSms && null != mCurSms.mPath) {
			mPlaySms.setVisibility(View.VISIBLE);
		} else {
			mPlaySms.setVisibility(View.INVISIBLE);
		}
		if (null != mCurRingtone && null != mCurRingtone.mPath) {
			mPlayRingTone.setVisibility(View.VISIBLE);
		} else {
			mPlayRingTone.setVisibility(View.INVISIBLE);
		}
		if (null != mCurAlarm) {
			mAlarmTv.setText(formatLocalRingName(mCurAlarm.mName));
		}
		if (null != mCurSms) {
			mSmsTv.setText(formatLocalRingName(mCurSms.mName));
		}
		if (null != mCurRingtone) {
			mDefaultRingTv.setText(formatLocalRingName(mCurRingtone.mName));
		}
	}

	/**
	 * A blank name becomes "未知". Otherwise everything from "_" plus the app name onward is cut, so
	 * "Song_App.mp3" becomes "Song" when the app name is "App".
	 */
	private String formatLocalRingName(String name) {
		if (StringUtils.isBlank(name)) {
			name = "未知";
		} else {
			String token = "_" + mActivity.getString(R.string.app_name);
			if (name.contains(token)) {
				name = name.substring(0, name.indexOf(token));
			}
		}
		return name;
	}

	// 铃声目录下的文件显示时去掉扩展名
	private String formatDiaplayName(String baseName, String path) {
		// A null name or path gives null. The extension is cut only when the ring directory
		// appears anywhere in the path. The last dot must also be past the first
		// character: "song.mp3" becomes "song", but ".mp3" stays as it is.
		if (baseName == null || path == null) {
			baseName = null;
		} else if(path.indexOf(StoragePaths.getInstance().getRingDir()) >= 0) {
			int pos = baseName.lastIndexOf(".");
			if (pos > 0) {
				baseName = baseName.substring(0, pos);
			}
		}

		return baseName;
	}

	/**
	 * Result listener for the VIP page opened by gotoCheckVip; it ignores the request code and
	 * redraws the DIY status.
	 */
	private ActivityResultListener activityResultTask = new ActivityResultListener() {

		@Override
		public void execute(int requestCode, Intent data) {
			refreshUserDiyStatus();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLog.logError("ringdev", "act result");
	}

	/**
	 * With no caller, it shows the open button and hides the badge. Otherwise the badge shows a
	 * colored tag for DIY members and a grey one for others, with the open button hidden only for
	 * members.
	 */
	private void refreshUserDiyStatus() {
		boolean hasCaller = SessionManager.getInstance().getConfigInfo()
				.hasCaller();
		if (!hasCaller) {
			mOpenDiyBtn.setVisibility(View.VISIBLE);
			mDiyStatusIcon.setVisibility(View.GONE);
			return;
		}
		mOpenDiyBtn.setVisibility(View.VISIBLE);
		boolean hasOpenRing = RingStatusCache.getInstance().hasOpenRing();
		if (hasOpenRing) {
		}
		boolean hasOpenDiyRing = RingStatusCache.getInstance().hasOpenDiy();
		if (hasOpenDiyRing) {
			mDiyStatusIcon.setVisibility(View.VISIBLE);
			mDiyStatusIcon.setImageResource(R.drawable.tag_vip);
			mOpenDiyBtn.setVisibility(View.GONE);
		} else {
			mDiyStatusIcon.setVisibility(View.VISIBLE);
			mDiyStatusIcon.setImageResource(R.drawable.tag_vip_grey);
			mOpenDiyBtn.setVisibility(View.VISIBLE);
		}

		// When the status cache lacks both statuses, a background query is started, limited by
		// canReQueryUserStatus. Nothing in this class resets mReQueryTimes.
		if (!RingStatusCache.getInstance().hasBothRingStatus()) {
			if (this.canReQueryUserStatus()) {
				KuRingManagerService.queryBliStatus(mActivity);
				this.mReQueryTimes++;
			}
		}
	}

	@Override
	protected void onPlayerStarted(int eventType) {
		// The ad load and the play counter run only for starts that came from a tap, and the flag
		// is cleared so later restarts do not count again.
		if (mIsClickPlay) {
			loadPlayringAD();
			RingOptStore.incrementRingPlayIndex();
			mIsClickPlay = false;
		}
		mCurPlayType = mWantPlayType;
		switch (mCurPlayType) {
		case PLAY_TYPE_COLORRING:
		case PLAY_TYPE_ALARM:
		case PLAY_TYPE_SMS:
		case PLAY_TYPE_DEFAULT_RING:
			// mCurPlayIndex holds the negated button id, so negating it gives the id that
			// setPlayStatusOnWindow matches.
			setPlayStatusOnWindow(-mCurPlayIndex);
			break;
		}
	}

	@Override
	protected void onPlayerStopped() {
		super.onPlayerStopped();
		// Resets the index and every play icon, and switches off all marquees.
		mCurPlayIndex = -1;
		setPlayStatusOnWindow(-1);
		setMarqueeStatus(-1);
	}

	@Override
	protected void onPlayerError(String msgString) {
		int playIndex = mCurPlayIndex;
		mCurPlayIndex = -1;
		setPlayStatusOnWindow(-1);
		// Only the color ring's errors go to the base handler. Local file errors show a local
		// message instead.
		if (R.id.play_colorring == -playIndex) {
			super.onPlayerError(msgString);
		} else {
			toast("歌曲无法播放，格式不支持或者文件不存在");
			setPlayStatusOnWindow(-1);
		}
	}

	/**
	 * The chosen button shows the stop icon and runs a progress animation over the player's
	 * duration, while the others show the start icon. Any id that is not a play button resets all
	 * four.
	 */
	private void setPlayStatusOnWindow(int play_id) {
		switch (play_id) {
		case R.id.play_colorring:
			mPlayColorRing.setPlayStatusIcon(R.drawable.btn_play_stop);
			int proValue = PlayerHelper.getInstance(null).getDuration();
			mPlayColorRing.startProAnim(proValue);

			mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_start);
			mPlaySms.setPlayStatusIcon(R.drawable.btn_play_start);
			mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_start);
			break;
		case R.id.play_default_ring:
			mPlayColorRing.setPlayStatusIcon(R.drawable.btn_play_start);
			mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_start);
			mPlaySms.setPlayStatusIcon(R.drawable.btn_play_start);
			mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_stop);
			proValue = PlayerHelper.getInstance(null).getDuration();
			mPlayRingTone.startProAnim(proValue);
			break;
		case R.id.play_alarm:
			mPlayColorRing.setPlayStatusIcon(R.drawable.btn_play_start);
			mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_stop);
			proValue = PlayerHelper.getInstance(null).getDuration();
			mPlayAlarm.startProAnim(proValue);

			mPlaySms.setPlayStatusIcon(R.drawable.btn_play_start);
			mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_start);
			break;
		case R.id.play_sms:
			mPlayColorRing.setPlayStatusIcon(R.drawable.btn_play_start);
			mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_start);
			mPlaySms.setPlayStatusIcon(R.drawable.btn_play_stop);
			proValue = PlayerHelper.getInstance(null).getDuration();
			mPlaySms.startProAnim(proValue);
			mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_start);
			break;
		default:
			mPlayColorRing.setPlayStatusIcon(R.drawable.btn_play_start);
			mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_start);
			mPlaySms.setPlayStatusIcon(R.drawable.btn_play_start);
			mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_start);
			break;
		}
	}

	/**
	 * True only when logged in with a caller that is neither null nor empty.
	 */
	private boolean hasCaller() {
		boolean hasCaller = false;
		ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
		if (null != configInfo && configInfo.isLogin()) {
			String caller = configInfo.getCaller();
			if (null != caller && !caller.equalsIgnoreCase("")) {
				hasCaller = true;
			}
		}
		return hasCaller;
	}

	@Override
	protected void onTickTimeout(int requestTypeId) {
		toast(R.string.network_timeout, "CurrentRingtoneInfoEntity::1,id="
				+ requestTypeId);
		HttpCancelHelper.cancelRequests(Integer.valueOf(requestTypeId));
	}

	@Override
	public void onTimeout(CustomProgressDialog dialog, int requestTypeId) {
		super.onTimeout(dialog, requestTypeId);
		HttpCancelHelper.cancelRequests(Integer.valueOf(requestTypeId));
	}

	@Override
	public void onVolleyResponse(BaseResult result, int requestId,
			boolean isTimeout) {
		// A null mActivity means no host is attached, so late results are dropped.
		if (mActivity == null) {
			return;
		}

		switch (requestId) {
		case 221:
			// Timeouts and null results are both passed on as null, which the handlers treat as
			// failure.
			if (isTimeout || result == null)
				onQueryDefaultColorRingResult(null);
			else
				onQueryDefaultColorRingResult(result);
			break;
		case 234:
			// The wait dialog opened by queryDiyStatus is closed before the result is handled.
			dismissWaitDialog();
			if (isTimeout || result == null)
				onQueryDiyStatusComplete(null);
			else
				onQueryDiyStatusComplete(result);
			break;
		}
	}

	private void onClickOpenDiy() {
		ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
		// Without login or caller, this starts login with code 27, which bindCallerSuccess and
		// onPhoneLoginSuccess use to resume this flow.
		if (!configInfo.isLogin() || !configInfo.hasCaller()) {
			loginWithCaller(27, -1);
		} else {
			gotoCheckVip();
		}
	}

	private void queryDiyStatus() {
		ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
		QueryUserRingStatusRequest request = new QueryUserRingStatusRequest(
				configInfo.getCaller(), "3");
		RequestBridge.createRequest(request, MineTabFragment.this).send();
		// The wait dialog is tied to this request's type id.
		showWaitDialog(true, 0, request.getRequestTypeId());
	}

	private void onQueryDiyStatusComplete(BaseResult result) {
		// On success, the status is stored in the application, in the account info and in the
		// per-user cache. A DIY member then loses the open button, while a non-member is sent to
		// the VIP page. Any failure or null result just hides the open button.
		if (result != null) {
			if (result.requestSuccess()) {
				QueryUserRingStatusResultV5 ringStatusResultV5 = (QueryUserRingStatusResultV5) result;
				MyApplication.getInstance().setRingStatusResult(ringStatusResultV5);
				ConfigInfo config = SessionManager.getInstance()
						.getConfigInfo();
				if (null != config) {
					AccountInfo info = config.getAccountInfo();
					info.setUserDIYRingStatus2(ringStatusResultV5.mDiyRingStatus,true,mActivity);
					info.setUserRingStatus2(ringStatusResultV5.mCRingStatus,true);
					info.setChargeType(ringStatusResultV5.mChargeType);
					CacheManager.saveRingStatus(ringStatusResultV5.mCRingStatus,
							config.getUserId());
					CacheManager.saveDyStatus(ringStatusResultV5.mDiyRingStatus,
							config.getUserId());
				}

				if (config.isDiyRingUser2()) {
					mOpenDiyBtn.setVisibility(View.GONE);
				} else {
					gotoCheckVip();
				}
				refreshUserDiyStatus();
			} else {
				mOpenDiyBtn.setVisibility(View.GONE);
			}

		} else {
			mOpenDiyBtn.setVisibility(View.GONE);
		}
	}

	private void logout() {
		StatEventReporter.getInstance().reportCheckStat("9",
				"点击退出登录", "设置");

		// The dialog is built once and reused. Its listener is replaced on every call so the
		// handler reflects current state.
		if (null == mLogoutDlg) {
			mLogoutDlg = new CustomAskDialog(mActivity, "你确定要退出登录吗？", null,
					"退出", null, false);
		}
		mLogoutDlg.setListener(new CustomAskDialog.OnAskDlgListener() {
			@Override
			public void onClickOk() {
				// The account and business info are cleared and saved before the refresh calls
				// below, so those calls see a logged-out user. A save failure is only printed.
				ConfigInfo configInfo = SessionManager.getInstance()
						.getConfigInfo();
				if (null != configInfo) {
					configInfo.setAccountInfo(null);
					configInfo.setUserBussnessInfo(null);

					try {
						ConfigInfo.save(mActivity, configInfo);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				PhoneShowAPI.logout(getActivity());
				KuRingManagerService.cancelQueryBusinessStatus(mActivity);
				stopPlayer();
				HttpCancelHelper
						.cancelRequests(Integer.valueOf(221));

				JsPreloadManager.getInstance().cancelPreload();
				// The ring status cache is cleared before refreshUserDiyStatus, so the badge does
				// not show the old user's state.
				RingStatusCache.getInstance().clear();
				refreshUserInfo();
				refreshUserDiyStatus();
				showCurColorRingLayout(false);
			}

			@Override
			public void onClickCancel() {
			}
		});

		if (false == mLogoutDlg.isShowing()) {
			mLogoutDlg.show();
		}
	}

	private void checkUpdate() {
		final AppUpdateManager update = new AppUpdateManager(mActivity,
				getString(R.string.apk_name), SessionManager.getInstance()
						.getConfigInfo().getUpdateVersion(),
				3, "我的");
		update.setEnabled(false);
		update.requestVersionCheck();
		// The callback is attached after requestVersionCheck has started. Cancelling a forced
		// update sets HomeTabFragmentActivity.sDebugMode and finishes the host activity.
		update.setCallback(new AppUpdateManager.UpdateCallback() {
			@Override
			public void onInstallApk() {
			}

			@Override
			public void onDownloadFailEvent() {
			}

			@Override
			public void onCancelUpdate() {
				if (update.isForceUpdate()) {
					HomeTabFragmentActivity.sDebugMode = true;
					mActivity.finish();
				}
			}

			@Override
			public void onClickUnRemind() {
				super.onClickUnRemind();
			}

		});
	}

	private void feedback() {
		Intent intent = new Intent(mActivity, FeedbackActivity.class);
		if (mActivity instanceof AnimationActivity) {
			((AnimationActivity) mActivity).startActivity(intent,
					R.anim.push_left_in, R.anim.push_right_out);
		} else {
			mActivity.startActivity(intent);
		}
	}

	private void checkEnjoyedList() {
		ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
		// The stored list needs a login, and without one login starts with code 21 so
		// onPhoneLoginSuccess can reopen it.
		if (null != configInfo && !configInfo.isNotLogin()) {
			Intent intent = new Intent(mActivity, UserWorkActivity.class);
			intent.putExtra("isme", true);
			intent.putExtra("type", 3);
			intent.putExtra("isstorepage", true);
			if (mActivity instanceof AnimationActivity) {
				((AnimationActivity) mActivity).startActivity(intent,
						R.anim.push_left_in, R.anim.push_right_out);
			} else {
				mActivity.startActivity(intent);
			}
		} else {
			loginWithCaller(21, -1);
		}
	}

	private void checkDownloadList() {
		// Opens the download list as type 2, with no login check.
		Intent intent = new Intent(mActivity, UserWorkActivity.class);
		intent.putExtra("type", 2);
		if (mActivity instanceof AnimationActivity) {
			((AnimationActivity) mActivity).startActivity(intent,
					R.anim.push_left_in, R.anim.push_right_out);
		} else {
			mActivity.startActivity(intent);
		}
	}

	private void showConductDialog(AppImport appImport) {
		if (null != mConductDlg) {
			mConductDlg = null;

		}
		// Pop style 3 uses the fullscreen dialog theme, and any other style is passed to the
		// dialog as given. The dialog cannot be cancelled by back or outside taps.
		int popWindowStyle = appImport.getPopWindowStyle();
		if (popWindowStyle != 3) {
			mConductDlg = new ConductDialog(mActivity, appImport,
					popWindowStyle);
		} else {
			mConductDlg = new ConductDialog(mActivity,
					R.style.Dialog_Fullscreen, appImport);
		}
		mConductDlg.setCancelable(false);
		mConductDlg.setLoc("我的|VIP联系人铃声");
		mConductDlg.show();
		analyseEvt("436");
	}

	private void analyseEvt(String actionId) {
		// Reports the action id under the fixed location "我的|VIP联系人铃声", used both for the update
		// entry (437) and the contacts dialog (436).
		StatEventReporter.getInstance().reportNewStat(
				"我的|VIP联系人铃声", (String) null,
				"我的|VIP联系人铃声", (String) null,
				(String) null, (String) null, actionId, 0, (ProtocolParams) null);
	}

	private boolean canReQueryUserStatus() {
		// Allows the query while the count is at most MAX_RE_QUERY_USER_STATUS_TIMES, so up to 11
		// attempts.
		return this.mReQueryTimes <= MAX_RE_QUERY_USER_STATUS_TIMES;
	}

}
