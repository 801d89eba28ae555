/*
 * Shows a web page in a Cordova web view, under a native title bar with back and share controls
 * and a progress bar. The URL, title and toolbar options come from intent extras or from a pageurl
 * query parameter of the launching data URI. Without a usable URL the activity finishes. Lifecycle
 * and back presses are forwarded to the page's KuYin.ine script functions only after loadSuccess
 * reports a finished, error-free load, which onMessage and onWebProgressChanged track. Local
 * player broadcasts pause the page, and statistics events are reported on open, full load and
 * destroy.
 */
package com.iflytek.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.bli.AppInfo;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayerService;
import com.iflytek.stat.NewStat;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.utility.AppLog;
import com.iflytek.voiceshow.R;

import java.util.Locale;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONException;
import org.json.JSONObject;

public class KuRingCordovaActivity extends CordovaActivity implements
		View.OnClickListener {

	/**
	 * 标题
	 */
	public final static String TITLE = "title";
	/**
	 * 子标题
	 */
	public final static String SUB_TITLE = "sub_title";
	/**
	 * 地址
	 */
	public final static String LINK_URL = "link_url";
	/**
	 * 是否需要隐藏顶部
	 */
	public final static String HIDE_TITLE = "hide_title";
	/**
	 * 是否需要隐藏标题分享按钮
	 */
	public final static String HIDE_TITLE_SHARE = "hide_title_share";
	/**
	 * 点击返回键是否关闭页面
	 */
	public final static String BACK_CLOSE = "back_close";
	/**
	 * 关联的活动id
	 */
	public final static String ACTID = "actid";
	/**
	 * 分享的图片url
	 */
	public final static String SHARE_IMG = "share_img_url";
	
	/**
	 * 分享的url设置为当前的url
	 */
	public final static String SHARE_URL_ISCURRENT = "share_url_iscurrent";

	/**
	 * Intent extra that makes the back icon step back through web history before closing.
	 */
	public final static String IS_BACK_TO_UP_PAGE = "is_back_to_up_page";
	private boolean isBackToUpPage = false; 

	private RelativeLayout mRootLayout;
	private WebView webView;
	private View mTitleLayout;
	private ImageView mBackIV;
	private TextView mTitleTV;
	private TextView mRightTv;
	private ProgressBar mProgress;
	private String mSubTitle;

	/**
	 * 解析出来的标题
	 */
	private String mTitle;
	/**
	 * Latest load progress. onMessage counts a finished load as full only when this value is 100.
	 */
	private int mNewProgress;

	/**
	 * 解析出来的链接地址
	 */
	private String mLinkUrl;

	private String mImgUrl;
	private String mActId;
	private boolean mShareUrlIsCurrent;

	/**
	 * Together with mLoadError, decides loadSuccess, which gates every call into page script.
	 */
	private boolean mLoadFinish = false;
	private boolean mLoadError = false;

	private String mLoc;

	private PlayerEventReceiver mPlayerEventListener = null;// 播放的广播接收器

	private SyncInfoReceiver mSyncInfoReceiver;

	@Override
	@TargetApi(19)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong_title_layout);

		mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		mTitleLayout = findViewById(R.id.mp_title_layout);
		mBackIV = (ImageView) findViewById(R.id.mp_back);
		mTitleTV = (TextView) findViewById(R.id.mp_title);
		mRightTv = (TextView) findViewById(R.id.diy);
		mProgress = (ProgressBar) findViewById(R.id.progress);

		// Set before init() so that the web view created there carries the extra user agent text
		// with app code and version.
		preferences.set("AppendUserAgent", getString(R.string.h5_useragent)
				+ " appcode:" + AppInfo.getInstance().getAppCode() + " kyversion:"
				+ AppInfo.getInstance().getVersion());
		if (appView == null) {
			init();
		}

		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Places the web view below the progress bar inside the root layout.
		mLayoutParams.addRule(RelativeLayout.BELOW, R.id.progress);
		View view = appView.getView();
		// webView stays null when Cordova's view is not a WebView, and the resume and pause calls
		// on it are then skipped.
		if (view != null && view instanceof WebView) {
			webView = (WebView) view;
		}
		mRootLayout.addView(view, mLayoutParams);

		mBackIV.setOnClickListener(this);
		mRightTv.setOnClickListener(this);

		initData();
		// Runs even after initData has called finish, because finish only schedules closing.
		// onDestroy later unregisters.
		registerReceiver();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		String adUrl = intent.getStringExtra("url_ad");
		isBackToUpPage = intent.getBooleanExtra(IS_BACK_TO_UP_PAGE, false);
		
		if (!TextUtils.isEmpty(adUrl)) {
			mLinkUrl = adUrl;
			// An ad URL takes precedence over LINK_URL. The extra written here is read back below
			// as HIDE_TITLE_SHARE, which hides the share button.
			intent.putExtra(HIDE_TITLE_SHARE, true);
		} else {
			mLinkUrl = intent.getStringExtra(LINK_URL);
		}
		boolean backClose = intent.getBooleanExtra(BACK_CLOSE, false);
		if (backClose) {
			mBackIV.setImageResource(R.drawable.btn_cordova_close);
		}
		
		if (StringUtils.isBlank(mLinkUrl)) {
			Uri linkUri = intent.getData();
			if (linkUri != null) {
				// For a data URI starting with kyactwebpage, in any case, the pageurl query
				// parameter becomes the link.
				if (linkUri.toString().toLowerCase(Locale.getDefault())
						.startsWith("kyactwebpage")) {
					mLinkUrl = linkUri.getQueryParameter("pageurl");
				}
				if (StringUtils.isBlank(mLinkUrl)) {
					String scheme = linkUri.getScheme() + "://";
					String query = "query?"
							+ linkUri.toString().substring(scheme.length());
					Uri uri = Uri.parse(scheme + query);
					mLinkUrl = uri.getQueryParameter("pageurl");
				}
				if (StringUtils.isBlank(mLinkUrl)) {
					finish();
					return;
				}
			}
		}
		if (StringUtils.isBlank(mLinkUrl)) {
			finish();
			return;
		}
		if (!mLinkUrl.startsWith("http://") && !mLinkUrl.startsWith("https://")) {
			mLinkUrl = "http://" + mLinkUrl;
		}

		mTitle = intent.getStringExtra(TITLE);
		mActId = intent.getStringExtra(ACTID);
		mImgUrl = intent.getStringExtra(SHARE_IMG);
		mShareUrlIsCurrent = intent.getBooleanExtra(SHARE_URL_ISCURRENT, false);
		// Resize mode is used when the share URL follows the current page, and pan mode otherwise.
		if(mShareUrlIsCurrent){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}else{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		if (StringUtils.isNotBlank(mImgUrl)) {
			if (!mImgUrl.startsWith("http://")
					&& !mImgUrl.startsWith("https://")) {
				mImgUrl = "http://" + mImgUrl;
			}
		}

		if (StringUtils.isBlank(mTitle)) {
			mTitle = getString(R.string.app_name);
		}
		boolean hideTitle = intent.getBooleanExtra(HIDE_TITLE, false);
		if (hideTitle) {
			mTitleLayout.setVisibility(View.GONE);
		}
		boolean hideShareTitle = intent.getBooleanExtra(HIDE_TITLE_SHARE, false);
		if (hideShareTitle) {
			mRightTv.setVisibility(View.INVISIBLE);
		}
		mSubTitle = intent.getStringExtra(SUB_TITLE);
		if (StringUtils.isBlank(mTitle)) {
			mTitle = getString(R.string.app_name);
		}
		mTitleTV.setText(mTitle);
		loadUrl(mLinkUrl);
		// If the tag_loc extra is absent, string concatenation yields "null|" followed by the
		// title.
		mLoc = intent.getStringExtra("tag_loc") + "|" + mTitle;
		analyse("1");

		parserUrl();
	}

	/**
	 * 解析链接地址 设置不同的处理
	 */
	private void parserUrl() {
		// The cast assumes appView is a CordovaWebViewImpl. Pages whose URL contains webtype=cdv
		// get setKeyBackFinish(false).
		if (StringUtils.isNotBlank(mLinkUrl) && mLinkUrl.contains("webtype=cdv")) {
			final CordovaWebViewImpl cwi = (CordovaWebViewImpl) appView;
			cwi.setKeyBackFinish(false);
		}
	}

	private void registerReceiver() {
		// The null check stops repeated calls from registering a second receiver. The receiver
		// listens on the app-local broadcast bus.
		if (mPlayerEventListener == null) {
			mPlayerEventListener = new PlayerEventReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.iflytek.ringdiy.requesturl.start");
			intentFilter.addAction("com.iflytek.ringdiy.requesturl.end");
			intentFilter.addAction("com.iflytek.ringdiy.playstatechanged");
			intentFilter.addAction("com.iflytek.ringdiy.playbackcomplete");
			intentFilter.addAction("com.iflytek.ringdiy.playbackprepare");
			intentFilter.addAction("com.iflytek.ringdiy.playbackerror");
			intentFilter.addAction("com.iflytek.ringdiy.volchenged");
			intentFilter.addAction("com.iflytek.ringdiy.buffering");
			intentFilter.addAction("com.iflytek.ringdiy.streamdata_end");
			LocalBroadcastManager.getInstance(this).registerReceiver(
					mPlayerEventListener, intentFilter);
		}
	}

	/**
	 * Clears both fields, so a second call does nothing. The sync receiver is removed from the
	 * context's global registration, not from the local bus.
	 */
	private void unRegisterReceiver() {
		if (mPlayerEventListener != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					mPlayerEventListener);
			mPlayerEventListener = null;
		}

		if (mSyncInfoReceiver != null) {
			unregisterReceiver(mSyncInfoReceiver);
			mSyncInfoReceiver = null;
		}
	}

	public class PlayerEventReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			onReceivePlayerEvent(context, intent);
		}
	}

	protected void onReceivePlayerEvent(Context context, Intent intent) {
		String action = intent.getAction();

		PlayerService player = getPlayer();
		// Events are ignored unless the player service exists and has a current item. A playing
		// state or a prepare action pauses the page script and the WebView, and an error is only
		// logged.
		if (player != null && action != null && player.getCurrentItem() != null) {
			if ("com.iflytek.ringdiy.requesturl.start".equals(action)
					|| "com.iflytek.ringdiy.requesturl.end".equals(action)) {

			} else if ("com.iflytek.ringdiy.playstatechanged".equals(action)) {
				PlayState v = player.getPlayState();
				if (v != null) {
					switch (v) {
					case PLAYING:
						onJsPause();
						break;
					default:
						break;
					}
				}
			} else if ("com.iflytek.ringdiy.playbackcomplete".equals(action)) {

			} else if ("com.iflytek.ringdiy.playbackprepare".equals(action)) {
				onJsPause();
			} else if ("com.iflytek.ringdiy.playbackerror".equals(action)) {
				AppLog.logError("webdebug", "播放出错");
			} else if ("com.iflytek.ringdiy.streamdata_end".equals(action)) {
			}
		}
	}

	private class SyncInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		flowerCollectorPageStart();
		// Exceptions from the page resume are swallowed, so the rest of onResume still runs.
		try {
			onJsResume();
		} catch (Exception e) {
		}
		notifyJSLogin();
	}

	/**
	 * The script call waits for loadSuccess, but the WebView itself is resumed regardless.
	 */
	private void onJsResume() {
		if (appView != null && loadSuccess()) {
			appView.loadUrl("javascript:KuYin.ine.onResume()");
		}

		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		flowerCollectorPageEnd();
		try {
			onJsPause();
		} catch (Exception e) {
		}
	}

	private void onJsPause() {
		if (appView != null && loadSuccess()) {
			appView.loadUrl("javascript:KuYin.ine.onPause()");
		}

		if (webView != null) {
			webView.onPause();
		}
	}

	/**
	 * True only when onPageFinished has arrived and no main-page error was recorded. A finished
	 * load without error gives true; an unfinished or errored load gives false.
	 */
	public boolean loadSuccess() {
		return !(mLoadError == true || mLoadFinish == false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Event "15" is reported before the page script hook runs and before the receivers are
		// removed.
		analyse("15");
		onJsDestroy();
		unRegisterReceiver();
	}

	private void onJsDestroy() {
		if (appView != null && loadSuccess()) {
			try {
				appView.loadUrl("javascript:KuYin.ine.onDestory()");
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void goWebBack() {
		if (appView != null && loadSuccess()) {
			appView.loadUrl("javascript:KuYin.ine.onBack()");
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBackIV) {
			// Only the back icon is handled here, and it goes through onMyBackPressed rather than
			// goWebBack.
			onMyBackPressed();
		}
	}

	/**
	 * 统计
	 */
	public void analyse(String eid) {
		// The activity id serves as the location tag when present, otherwise the title does.
		String loctag = StringUtils.isNotBlank(mActId) ? mActId : mTitle;

		StatEventReporter.getInstance().reportNewStat(mLoc, mActId, mTitle,
				NewStat.LOCTYPE_ACT, loctag, NewStat.OBJTYPE_ACT, eid, 0, (ProtocolParams) null);
	}

	/**
	 * Same report as analyse, but with a ring object type and the given URL as the tag. The
	 * parameter shadows the field mLinkUrl.
	 */
	public void analyseRing(String eid, String mLinkUrl) {
		StatEventReporter.getInstance().reportNewStat(mLoc, mActId, mTitle,
				NewStat.LOCTYPE_ACT, mLinkUrl, NewStat.OBJTYPE_RING, eid, 0,
				(ProtocolParams) null);
	}

	public String getActId() {
		return mActId;
	}

	public String getActTitle() {
		return mTitle;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public Object onMessage(String id, Object data) {
		if ("onPageStarted".equals(id)) {
			mProgress.setVisibility(View.VISIBLE);
		} else if ("onPageFinished".equals(id)) {
			mProgress.setVisibility(View.GONE);
			mLoadFinish = true;
			// Event "37" is reported only for an error-free load whose progress reached 100 and
			// whose finished URL equals mLinkUrl.
			if (!mLoadError && mNewProgress == 100) {
				if (data != null && data.equals(mLinkUrl)) {
					analyse("37");
				}
			}
		} else if ("onReceivedError".equals(id)) {
			// data is expected to be a JSONObject with a url key. Only an error for the main link
			// marks the load failed, while with a blank link any error does. A missing url key is
			// caught and printed.
			if (StringUtils.isNotBlank(mLinkUrl)) {
				try {
					if (data != null
							&& mLinkUrl.equals(((JSONObject) data)
									.getString("url"))) {
						mLoadError = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				mLoadError = true;
			}
			mProgress.setVisibility(View.GONE);
		}
		// Every message still goes to Cordova's own handling.
		return super.onMessage(id, data);
	}

	@Override
	protected void onWebProgressChanged(int newProgress) {
		mNewProgress = newProgress;
		mProgress.setProgress(newProgress);
	}

	public void flowerCollectorPageStart() {
		// The start and end calls mirror each other: resume then page start here, and page end
		// then pause in flowerCollectorPageEnd.
		FlowerCollector.onResume(this);
		FlowerCollector.onPageStart(getClass().getName());
	}

	public void flowerCollectorPageEnd() {
		FlowerCollector.onPageEnd(getClass().getName());
		FlowerCollector.onPause(this);
	}

	private void notifyJSLogin() {
	}

	private final PlayerService getPlayer() {
		return PlayerHelper.getPlayerService();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape enters full screen, and any other orientation leaves it.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fullScreen();
		} else {
			exitFullScreen();
		}
	}

	private void fullScreen() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Sets both the fullscreen flag and FLAG_LAYOUT_NO_LIMITS, the same pair that
		// exitFullScreen clears.
		lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	private void exitFullScreen() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(lp);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	public String getLoc() {
		return mLoc;
	}

	@Override
	protected void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		super.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
		// After Cordova's handling, a non-blank download URL goes to whatever app can view it.
		// startActivity throws ActivityNotFoundException when no app can.
		if (!StringUtils.isBlank(url)) {
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
		}
	}

	private void onMyBackPressed() {
		// With is_back_to_up_page set and web history available, the back icon steps back one
		// page; otherwise it closes the activity.
		if (isBackToUpPage && appView.canGoBack()) {
			appView.backHistory();
		} else {
			finish();
		}
	}
}
