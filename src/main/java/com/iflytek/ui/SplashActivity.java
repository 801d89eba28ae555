/*
 * Runs the launch screen: it shows a cached or freshly downloaded splash image, may request and
 * show an ad, and sends a config request, then opens the home screen once a result, an error, a
 * timeout, an ad callback or an upgrade broadcast arrives. Startup runs on two paths. The partner
 * edition waits for a system-tip popup and then upgrade broadcasts; other editions check storage
 * permission and handle launch URIs. Work is sequenced with delayed messages on
 * SplashMessageHandler: audio at 100 ms, cache setup and the config request at 500 ms, then
 * DELAYED_STARTUP after the config is saved. Shared flags such as adLoading, adShown,
 * openedFromScheme and requestCount decide whether a given navigation call actually leaves the
 * screen.
 */
package com.iflytek.ui;

import activity.iflytek.com.commonlib.android.ClientSettings;
import activity.iflytek.com.commonlib.util.AsyncExecutor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evnelia.util.PermissionUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.ChannelReader;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.business.model.RingStatusCache;
import com.iflytek.cache.CacheFileUtils;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.cache.CacheManager;
import com.iflytek.common.utils.ScreenInfoHolder;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.common.utils.UrlUtils;
import com.iflytek.config.RingOptStore;
import com.iflytek.config.AppConfig;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.control.RecvMoneyToast;
import com.iflytek.control.dialog.AskDialog;
import com.iflytek.control.dialog.CustomAskDialog;
import com.iflytek.gg.AdController;
import com.iflytek.gg.AdData;
import com.iflytek.gg.AdResultCallback;
import com.iflytek.gg.BaseAdProvider;
import com.iflytek.http.MultiFileDownloader;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.loadconfig.LoadConfigRequest;
import com.iflytek.http.protocol.loadconfig.UserBusinessInfo;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.http.protocol.querysearchmatchword.SearchKey;
import com.iflytek.http.protocol.querysplashimages.SplashImageItem;
import com.iflytek.phoneshow.api.PhoneShowAPI;
import com.iflytek.player.PlayerService;
import com.iflytek.playnotification.RingPlayAtNotificationManager;
import com.iflytek.stat.BaseStat;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.ui.ads.SplashAdView;
import com.iflytek.ui.helper.EventStatHelper;
import com.iflytek.ui.helper.HelperManager;
import com.iflytek.ui.helper.SplashImageManager;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.ui.search.SearchResultActivity;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.KeyWordHistory;
import com.iflytek.utility.ProxyManager;
import com.iflytek.utility.SignatureChecker;
import com.iflytek.utility.ThirdPartySdkBridge;
import com.iflytek.utility.UrlLauncher;
import com.iflytek.voiceshow.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 闪屏页面
 */
@SuppressLint("NewApi")
public class SplashActivity extends AnimationActivity implements DialogInterface.OnClickListener,
		View.OnClickListener, View.OnTouchListener, HttpRequestListener {
	/**
	 * Decor view of the window, used only as the anchor when the system-tip popup is shown at the
	 * bottom of the screen.
	 */
	private View rootView;
	private View continueButton;
	private View exitButton;
	private CheckBox neverTipCheckBox;

	/**
	 * True while an ad request is pending; navigateToHome and onAdFinished treat it as a reason to
	 * wait for one more OPEN_HOME message instead of leaving at once.
	 */
	private boolean adLoading;
	/**
	 * Set once an ad has finished, so a late successful ad result is not shown after navigation
	 * has begun.
	 */
	private boolean adSkipped;
	private BaseAdProvider adManager;
	private com.iflytek.http.protocol.querydymlist.AccountInfo accountInfo;
	private UserBusinessInfo userBusinessInfo;
	/**
	 * Guards unregisterDownloadReceiver, since the partner edition never registers this receiver.
	 */
	private boolean receiverRegistered = false;
	/**
	 * While this dialog is showing, non-forced navigation is held back; its dismiss listener then
	 * forces home once the config request has completed.
	 */
	private AskDialog copycatDialog;
	private SplashImageManager.SplashImageSet splashImageSet;
	private SplashImageManager splashImageManager;
	private SimpleDraweeView splashImageView;
	private View defaultView;
	private SplashTimer splashTimer;
	private MultiFileDownloader splashDownloader;
	private PopupWindow systemTipPopup;
	/**
	 * Launch intent kept until initCaches, so launch-URI routing runs only after caches and the
	 * config request are set up.
	 */
	private Intent pendingIntent;

	/** 广播接收器 ，接收闪屏页图片下载完成 */
	private BroadcastReceiver splashDownloadedReceiver = new BroadcastReceiver() {
		// Replaces the splash image with the file named in the broadcast's file_path extra, then
		// reports splash stat level 33.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if (! "splash_downloaded".equals(action)) {
				return;
			}
			String path = intent.getStringExtra("file_path");
			if (StringUtils.isBlank(path)) {
				return;
			}
			File file = new File(path);
			// A missing or zero-length file leaves the current image in place and sends no stat.
			if (file.exists() && file.length() > 0) {
				splashImageView.setImageURI(Uri.fromFile(file));
				reportSplashStat("33");
			}
		}
	};

	/**
	 * What codes for messageHandler; the codes 2 (push launch) and 3 (show system tip) are used as
	 * literals elsewhere.
	 */
	private static final int GARBAGE_CLEANER = 1;
	private static final int PLAY_WELCOME_AUDIO = 0;
	private static final int OPEN_HOME = 5;
	private static final int DELAYED_STARTUP = 4;

	private AskDialog askDialog = null;
	private Handler messageHandler = new SplashMessageHandler(this);
	/**
	 * True when the launch URI starts with the app's open prefix; it blocks non-forced navigation
	 * and the splash timeouts so that handleSchemeNavigation decides where to go.
	 */
	private boolean openedFromScheme = false;
	private AlertDialog alertDialog = null;
	/**
	 * Serializable extra present when the app was launched from a message; when it is non-null,
	 * requestConfig sends nothing and message 2 routes to startHomeWithPush.
	 */
	private Object launchMessage = null;
	/**
	 * Number of config requests sent so far; handleConfigResult goes straight home only when the
	 * first request fails, and for later requests it rolls the URL back instead.
	 */
	private int requestCount = 0;
	private AbstractHttpRequest requestCall = null;
	/**
	 * Read by the copycat dialog's dismiss listener so that it forces home only after the config
	 * exchange has finished.
	 */
	private boolean requestCompleted = false;
	private Handler timeoutHandler = new SplashTimeoutHandler(this);
	private CustomProgressDialog progressDialog = null;
	private boolean forceHome = false;
	/**
	 * Lets the popup's dismiss listener tell a Continue press apart from any other dismissal,
	 * which finishes the activity.
	 */
	private boolean continueClicked = false;

	/**
	 * Cleared in onDestroy; SplashMessageHandler drops messages while it is false, and the
	 * permission-denied dialog is shown only while it is true.
	 */
	private boolean active = false;
	private boolean adShown;

	/**
	 * Enters the app flow directly when there is no popup, when the user chose never to see the
	 * tip, or when the popup is already up; otherwise it shows the popup, whose Continue button
	 * starts the flow later.
	 */
	private void showSystemTipOrEnter() {
		if (systemTipPopup == null || readNeverTip() || systemTipPopup.isShowing()) {
			startAppFlow();
		} else {
			systemTipPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Reached through DELAYED_STARTUP, after a config result was saved. The partner edition arms the
	 * 5-second splash timeout and waits for an upgrade-check broadcast; other editions go home
	 * unless an ad is loading (its OPEN_HOME fallback is armed) or on screen (it decides).
	 */
	private void beginDelayedStartup() {
		// Removing message 0 in the upgrade receiver or onDestroy cancels this fallback.
		if (AppConfig.getInstance(this).isPartnerEdition()) {
			timeoutHandler.sendEmptyMessageDelayed(0, 5000);
			ThirdPartySdkBridge.addGioneeUpgradeListener(this);
			ThirdPartySdkBridge.checkGioneeUpdate(this);
		} else if (!adLoading && !adShown) {
			navigateToHome(false);
		}
	}

	/**
	 * Clearing the reference makes a second call, for example from onDestroy after a back press,
	 * do nothing.
	 */
	private void cancelRequest() {
		if (requestCall != null) {
			requestCall.cancel();
			requestCall = null;
		}
	}

	private boolean isOfficialClient() {
		return SignatureChecker.check(this, -1992963031);
	}

	private void refreshNetworkProxy() {
		ProxyManager.getInstance(this).onNetworkChanged();
	}

	/**
	 * Example: with an ad request pending, the first call only reschedules OPEN_HOME for 500 ms
	 * and clears adLoading, so that delayed call really opens home. A URI launch or a visible
	 * copycat dialog blocks only calls where forcedExit is false.
	 */
	private void navigateToHome(boolean forcedExit) {
		forceHome = forcedExit;

		// Only one OPEN_HOME may be queued, so the earlier 5-second fallback is replaced.
		if (adLoading) {
			messageHandler.removeMessages(OPEN_HOME);
			messageHandler.sendMessageDelayed(messageHandler.obtainMessage(OPEN_HOME), 500);
			adLoading = false;
		} else if (openedFromScheme && !forcedExit) {
			return;
		} else if (!forcedExit && (copycatDialog != null && copycatDialog.isShowing())) {
			return;
		} else {
			// Helpers attached in startAppFlow are released before this screen finishes.
			HelperManager.getInstance().release();
			startActivity(new Intent(this, HomeTabFragmentActivity.class), R.anim.push_left_in, -1);
			finish();
		}
	}

	private void proceedToHome(boolean forcedExit) {
		navigateToHome(forcedExit);
	}

	/**
	 * 从通知栏启动时，先打开主页，再打开推送消息对应的页面
	 */
	@TargetApi(11)
	private void startHomeWithPush() {
		// The home screen always opens with push page id 00; a second target page is built only in
		// the partner edition and only when the intent carries a mid extra.
		Intent intent = null;
		Intent intentTarget = getIntent();
		String targetMessageId = intentTarget.getStringExtra("mid");
		HelperManager.getInstance().release();
		Intent[] intentArray = new Intent[2];
		intentArray[0] = new Intent(this, HomeTabFragmentActivity.class);
		intentArray[0].putExtra("key_push_pageid", "00");
		if (targetMessageId != null) {
			if (AppConfig.getInstance(this).isPartnerEdition()) {
				// 构造推送消息的目标页面
				intent = ThirdPartySdkBridge.getPushMsgPageIntent(this, targetMessageId,
						intentTarget.getStringExtra("mDescription"), intentTarget.getStringExtra("mMsgSubType"),
						intentTarget.getStringExtra("mtitle"), intentTarget.getStringExtra("mUrl"),
						intentTarget.getStringExtra("mMsgType"));
			}
			if (intent != null)
				intentArray[1] = intent;
		}

		// Starting home first places the message page on top of it, so going back from the page
		// returns to home.
		if (intent != null) {
			startActivity(intentArray[0]);
			startActivity(intentArray[1]);
		} else {
			startActivity(intentArray[0]);
		}

		finish();
	}

	/**
	 * 初始化闪屏。如果缓存中有图片就直接显示缓存中的，否则下载默认的。
	 */
	private void initSplashImage() {
		// 初始化控件
		splashImageView = (SimpleDraweeView) findViewById(R.id.splash_imageview);
		// A tap opens the click URL of image 0; see onClick.
		splashImageView.setOnClickListener(this);
		defaultView = findViewById(R.id.splash_default_view);
		defaultView.setVisibility(View.GONE);
		// 取得并显示图片
		splashImageManager = new SplashImageManager(this);
		// A cached set is shown from its local file. Otherwise item 0 of the default set is
		// downloaded, and splashDownloadedReceiver shows it once the download completes.
		splashImageSet = splashImageManager.getCurrentSet();

		if (splashImageSet == null) {
			splashImageSet = splashImageManager.getDefaultSet();
			// 加载第0个
			if (splashImageSet != null) {
				SplashImageItem splashItem = splashImageSet.getItem(0);
				if (splashItem != null) {
					splashDownloader = new MultiFileDownloader(this);
					List<MultiFileDownloader.FileItem> list = new ArrayList<MultiFileDownloader.FileItem>();
					list.add(splashItem.toFileItem());
					splashDownloader.setFileList(list);
					splashDownloader.start();
				}
			}
		} else {
			// When the cached file has been removed, the view keeps its layout placeholder.
			String path = splashImageSet.getImagePath(0);
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				if (file.exists()) {
					splashImageView.setImageURI(Uri.fromFile(file));
				}
			}
		}

		// The slogan image and the default overlay are shown only when the channel reader returns
		// a positive resource id.
		if (com.iflytek.AppConfig.isFeatureTwo) {
			int id = ChannelReader.getShoufaId(this);
			if (id > 0) {
				ImageView splashSlogan = (ImageView) findViewById(R.id.splash_slogan);
				if (splashSlogan != null) {
					splashSlogan.setImageResource(id);
					if (null != defaultView) {
						defaultView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Both conditions must hold: with the setting on and the ring stream volume at 0, no welcome
	 * audio plays.
	 */
	private boolean shouldPlayStartAudio() {
		ClientSettings settings = ClientSettings.loadSettings(this);
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int volume = am.getStreamVolume(AudioManager.STREAM_RING);
		return settings.isPlayStartAudio() && (volume != 0);
	}

	/**
	 * onDialogClick
	 * 
	 */
	public final void onClick(DialogInterface dialog, int which) {
		// Only the negative button of alertDialog finishes the screen; other dialogs and buttons
		// are ignored.
		if (dialog == alertDialog) {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				finish();
			}
		}
	}

	/**
	 * Persists the never-tip choice; readNeverTip reads it back in showSystemTipOrEnter, so the
	 * popup is skipped on later launches.
	 */
	private void saveNeverTip() {
		SharedPreferences sp = getSharedPreferences("systemtip_sp_name", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("never_tip", true);
		editor.apply();
	}

	private boolean readNeverTip() {
		SharedPreferences sp = getSharedPreferences("systemtip_sp_name", 0);
		return sp.getBoolean("never_tip", false);
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View v) {
		// Three sources share this handler: the splash image, and the popup's Continue and Exit
		// buttons.
		if (v == splashImageView) {
			// 点击图片文字处理
			if (splashImageSet != null) {
				String url = splashImageSet.getClickUrl(0);
				if (url != null) {
					UrlLauncher.openUrl(this, url);
					reportSplashStat("61");
				}
			}
		} else if (v == continueButton) {
			// The popup exists only in the partner edition, so this check keeps other editions
			// from touching a null popup.
			if (AppConfig.getInstance(this).isPartnerEdition()) {
				if (neverTipCheckBox.isChecked()) {
					saveNeverTip();
				}
				// Set before dismiss, because the dismiss listener finishes the activity unless
				// this flag is true.
				continueClicked = true;
				systemTipPopup.dismiss();
				systemTipPopup = null;
				startAppFlow();
			}
		} else if (v == exitButton) {
			finish();
		}
	}

	/**
	 * Sets up the ad request, the popup and receivers for the edition, and the splash image, then
	 * either defers the flow (partner edition) or starts it once storage permission is available.
	 */
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RingOptStore.resetRingPlayIndex();
		active = true;
		Intent intent = getIntent();
		if (AppConfig.getInstance(this).isPartnerEdition()) {
			launchMessage = intent.getSerializableExtra("from_msg_start_msg");
		} else {
			launchMessage = intent.getSerializableExtra("from_msg_start_msg");
		}
		setContentView(R.layout.splash_layout);
		// Requested first so that the ad's 5-second OPEN_HOME fallback is armed before any other
		// startup step.
		loadAd();
		rootView = getWindow().getDecorView();
		if (AppConfig.getInstance(this).isPartnerEdition()) {
			initSystemTipPopup();
			registerUpgradeReceiver();
		}
		ScreenInfoHolder.Size size = ScreenInfoHolder.getScreenSize(this);
		RecvMoneyToast.mScreenHeight = size.height;
		KuRingManagerService.initConfig(this);
		AppLog.logError("", "model =  " + Build.MODEL + " | ScreenHeight*Width " + size.height + "*" + size.width);

		initSplashImage();
		// Message 3 reaches showSystemTipOrEnter after 1 second; until then the partner edition
		// does not start the app flow.
		if (AppConfig.getInstance(this).isPartnerEdition()) {
			messageHandler.sendEmptyMessageDelayed(3, 1000);
		} else {
			Uri uri = intent.getData();
			if (uri != null) {
				String urlStr = uri.toString();
				// Decided here, before the flow starts, so that initCaches and navigation already
				// see the flag.
				if (StringUtils.isNotBlank(urlStr) && urlStr.startsWith("kuyin://open")) {
					openedFromScheme = true;
				} else {
					openedFromScheme = false;
				}
			}
			// Must be registered before the splash download that initSplashImage may have started
			// can finish.
			registerDownloadReceiver();
			pendingIntent = intent;
			// The flow starts once storage may be read: at once, or from the permission result.
			if (PermissionUtils.isMarshmallowOrAbove() && PermissionUtils.hasMissingPermission(this)) {
				PermissionUtils.requestMissingPermissions(this, 1);
			} else {
				startAppFlow();
			}
		}
		// Creates the reporter instance before the flow begins sending stats.
		StatEventReporter.getInstance();
		initFlowerCollector();
		PhoneShowAPI.startClient(this);
	}

	/**
	 * 初始化FlowCollector
	 */
	private void initFlowerCollector() {
		// Sessions resume within 60000 ms (60 s), and uncaught exceptions are captured.
		FlowerCollector.setChannel(com.iflytek.AppConfig.channelId);
		FlowerCollector.setSessionContinueMillis(60000);
		FlowerCollector.setCaptureUncaughtException(true);
		// 打开页面统计
		FlowerCollector.openPageMode(true);
		// 更新在线参数
		FlowerCollector.updateOnlineConfig(this, null);
		// 关闭自动地址位置上报功能
		FlowerCollector.setAutoLocation(false);
	}

	/**
	 * 闪屏页联网统计
	 * 
	 * @param loglevel
	 */
	private void reportSplashStat(String loglevel) {
		// Needs a splash set with an item 0; the item's id is sent together with the given log
		// level.
		if (splashImageSet != null) {
			SplashImageItem item = splashImageSet.getItem(0);
			if (item != null) {
				StatEventReporter.getInstance().reportNewStat("闪屏", "", "闪屏", "",
						item.mId, "", loglevel, 0, (ProtocolParams) null);
			}
		}
	}

	/**
	 * Request code 1 matches the request made in onCreate; any other code is ignored.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 1: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startAppFlow();
			} else {
				// Both OK and any dismissal of the dialog finish the screen, so a denial ends this
				// launch.
				if (active) {
					CustomAskDialog dialog = new CustomAskDialog(this,
							getResources().getString(R.string.app_name),
							getResources().getString(R.string.sd_permission_msg), "我知道了", "", false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancleGone();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							finish();
						}
					});
					dialog.setListener(new CustomAskDialog.OnAskDlgListener() {

						@Override
						public void onClickOk() {
							finish();
						}

						@Override
						public void onClickCancel() {
						}
					});
					dialog.show();
				}

			}
			return;
		}
		}
	}

	/**
	 * Schedules welcome audio at 100 ms and cache setup, which sends the config request, at 500
	 * ms; for a message launch it also schedules the push route at 500 ms. In the partner edition
	 * it then shows the copycat dialog when the signature check fails.
	 */
	private void startAppFlow() {
		ThirdPartySdkBridge.initStatistics(this);
		ThirdPartySdkBridge.setStatisticsLocationEnabled(this, false);
		ThirdPartySdkBridge.checkGioneePushRid(this);

		// 初始化和用户相关的信息
		ConfigInfo info = SessionManager.getInstance().getConfigInfo();
		if (info != null) {
			userBusinessInfo = info.getUserBussnessInfo();
			accountInfo = info.getAccountInfo();
		}
		refreshNetworkProxy();

		startService(new Intent(this, KuRingManagerService.class));

		// 初始化一些对象和变量
		HelperManager.getInstance().attach(this);
		// HelperManager must be attached before these messages run; the paths that leave the
		// screen release it.
		messageHandler.sendEmptyMessageDelayed(PLAY_WELCOME_AUDIO, 100);
		messageHandler.sendEmptyMessageDelayed(GARBAGE_CLEANER, 500);

		// Message 2 runs startHomeWithPush, which finishes the screen with the message page on
		// top.
		if (launchMessage != null)
			messageHandler.sendEmptyMessageDelayed(2, 500);

		// 检测安装包合法性
		if (!isOfficialClient() && AppConfig.getInstance(this).isPartnerEdition()) {
			copycatDialog = new AskDialog(this, getString(R.string.app_name), String.format(
					getString(R.string.copycat_client_tip), getString(R.string.app_name)));
			copycatDialog.setListener(new AskDialog.OnAskDialogClickListener() {

				@Override
				public void onAskDialogCancel() {
				}

				@Override
				public void onAskDialogConfirm() {
					UrlLauncher.openUrl(SplashActivity.this, "http://www.dwz.cn/ayUQF");
				}
			});
			// When the config request has not yet completed, navigation is left to the config
			// path, which passes once the dialog is no longer showing.
			copycatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (requestCompleted && !openedFromScheme) {
						proceedToHome(true);
					}
				}
			});
			copycatDialog.show();

			// Stat whose only content is the type string 70010.
			BaseStat stat = new BaseStat() {

				@Override
				protected String getType() {
					return "70010";
				}
			};
			StatEventReporter.getInstance().reportStat(stat);
		}
	}

	/**
	 * 初始化系统提示框
	 */
	private void initSystemTipPopup() {
		// Full-screen and focusable; any dismissal other than Continue finishes the activity, and
		// the Exit button dismisses it through finish.
		View contentView = View.inflate(this, R.layout.layout_systemtip_popwin, null);
		systemTipPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		systemTipPopup.setFocusable(true);
		// Dismissal from the back key or from finishing also reaches here.
		systemTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (!continueClicked)
					finish();
			}
		});

		// 继续、退出按钮和监听
		continueButton = contentView.findViewById(R.id.notify_continue);
		continueButton.setOnClickListener(this);

		exitButton = contentView.findViewById(R.id.notify_exit);
		exitButton.setOnClickListener(this);

		neverTipCheckBox = (CheckBox) contentView.findViewById(R.id.checkbox_never);
	}

	protected void addToStack() {
	}

	/**
	 * Runs from GARBAGE_CLEANER, 500 ms into the flow. It initialises the caches, sends the config
	 * request and arms the 5-second splash timeout; other editions then route launch URIs.
	 */
	private void initCaches() {
		AsyncExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// The picture directory is deleted on a background executor so that the UI thread
				// is not blocked.
				StoragePaths.deleteRecursively(new File(StoragePaths.getInstance().getPicDir()));
			}
		});

		CacheManager.init(this);
		CacheForEverHelper.init(this);
		KeyWordHistory.getInstance().postInit();
		CacheFileUtils.init(this);
		MyApplication.getInstance().refreshConfigs();
		requestConfig();
		// For a URI launch no timeout is armed, so handleSchemeNavigation or the config result
		// decides.
		if (! openedFromScheme) {
			timeoutHandler.sendEmptyMessageDelayed(0, 5000);
		}
		MyApplication.getInstance().cleanTempFiles();
		MyApplication.getInstance().cleanDownloadCache();

		EventStatHelper.ensureInstance();
		StatEventReporter.resetSequence();

		// The partner edition never reads the launch URI.
		if (! AppConfig.getInstance(this).isPartnerEdition()) {
			handleSchemeNavigation();
		}
	}

	/**
	 * For the openhome form it clears the URI flag and forces home. For opensearch it opens home,
	 * adds a search page when the keyword parameter is not blank, then finishes. Other forms keep
	 * openedFromScheme set, so non-forced navigation stays blocked.
	 */
	private void handleSchemeNavigation() {
		if (pendingIntent != null) {
			Uri uri = pendingIntent.getData();
			if (uri != null) {
				String urlStr = uri.toString();
				if (StringUtils.isNotBlank(urlStr) && urlStr.startsWith("kuyin://open")) {
					// The flag is cleared first so later navigation calls are not blocked.
					if (urlStr.startsWith("kuyin://openhome")) {
						openedFromScheme = false;
						navigateToHome(true);
						AppLog.logError("navlog", "跳转到主界面");
					} else if (urlStr.startsWith("kuyin://opensearch")) {
						startActivity(new Intent(this, HomeTabFragmentActivity.class), R.anim.push_left_in, -1);
						// The contains check is only a quick filter; the parsed value is checked
						// for blank afterwards.
						if (urlStr.contains("keyword")) {
							String keyword = UrlUtils.getQueryParam(urlStr, "keyword");
							AppLog.logError("navlog", "跳转到搜索结果界面--->" + keyword);
							if (StringUtils.isNotBlank(keyword)) {
								Intent i = new Intent(this, SearchResultActivity.class);
								i.putExtra("search_key", new SearchKey(keyword));
								startActivity(i, R.anim.push_left_in, -1);
							}
						}
						finish();
					}
				}
			}
		}
	}

	/**
	 * Cancels the timeouts, the pending request, the timer, the dialog, the image manager, the
	 * downloader and the ad provider. Messages still queued on messageHandler are dropped because
	 * active becomes false.
	 */
	protected final void onDestroy() {
		ThirdPartySdkBridge.removeGioneeUpgradeListener(this);
		super.onDestroy();
		unregisterUpgradeReceiver();
		// Cleared here so that messages still queued on messageHandler are dropped.
		active = false;
		unregisterDownloadReceiver();
		timeoutHandler.removeMessages(0);
		cancelRequest();
		if (splashTimer != null) {
			splashTimer.cancelTimer();
			splashTimer = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (splashImageManager != null) {
			splashImageManager.release();
		}
		if (splashDownloader != null) {
			splashDownloader.stop();
		}
		if (adManager != null) {
			adManager.release(this);
		}
	}

	/**
	 * Runs on the UI thread. A null result on the first request takes the error path; a null
	 * result on a later request goes to handleConfigResult, which rolls back to the old URL.
	 */
	public final void onHttpRequestCompleted(final BaseResult result, final int requestId) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				requestCompleted = true;
				if (result == null) {
					// requestCount is at least 1 here, because a result arrives only after
					// requestConfig has counted its request.
					if (requestCount <= 1) {
						onHttpRequestError(-1, 0, "");
					} else {
						handleConfigResult(result);
					}
				} else {
					handleConfigResult(result);
				}
			}
		});
	}

	/**
	 * Any error cancels every pending timeout and goes home without forcing, so a URI launch or a
	 * visible copycat dialog still holds navigation.
	 */
	public final void onHttpRequestError(final int errorCode, final int subCode, final String description) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				requestCompleted = true;
				timeoutHandler.removeCallbacksAndMessages(null);
				proceedToHome(false);
			}
		});
	}

	/**
	 * The back key stops the manager service, releases helpers, cancels the request and then kills
	 * the app's own process.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopService(new Intent(this, KuRingManagerService.class));
			HelperManager.getInstance().release();
			cancelRequest();
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		return super.onKeyDown(keyCode, event);
	}

	protected final void onPause() {
		super.onPause();
		if (AppConfig.getInstance(this).isPartnerEdition()) {
			ThirdPartySdkBridge.unregisterGioneeVersionCallback(this);
		} else {
			flowerCollectorPageEnd();
		}
	}

	/**
	 * Shows askDialog again when the screen resumes, if one was created.
	 */
	protected final void onResume() {
		if (askDialog != null) {
			askDialog.show();
		}
		super.onResume();
		// The partner version callback is registered here and unregistered in onPause, so it is
		// active only while the screen is in front.
		if (AppConfig.getInstance(this).isPartnerEdition()) {
			ThirdPartySdkBridge.registerGioneeVersionCallback(this);
		} else {
			flowerCollectorPageStart();
		}
	}

	protected final void onStop() {
		super.onStop();
	}

	/**
	 * Example: the first request succeeds and reports a changed URL, so requestCount becomes 2
	 * with a 20 s timeout. If that second request fails, the URL is rolled back, the config is
	 * saved and DELAYED_STARTUP follows 500 ms later.
	 */
	private void handleConfigResult(BaseResult result) {
		timeoutHandler.removeCallbacksAndMessages(null);
		// A failure of the very first request abandons the config and goes home; no save or
		// DELAYED_STARTUP follows.
		if (requestCount == 1 && (result == null || !result.requestSuccess())) {
			proceedToHome(false);
		}
		else {
			ConfigInfo old = SessionManager.getInstance().getConfigInfo();
			ConfigInfo r = (ConfigInfo) result;
			// A failed later request restores the previous URL rather than discarding the config.
			if (result == null || !result.requestSuccess()) {
				old.resetToOldUrl();
				old.setUrlChanged(false);
			} else {
				SessionManager.getInstance().getConfigInfo().mergeConfig(r);
				SessionManager.getInstance().setReady(true);
				old = SessionManager.getInstance().getConfigInfo();
			}

			// A changed URL triggers one more request with the longer 20-second timeout; the flag
			// is cleared so the next result saves normally.
			if (old.isUrlChanged()) {
				requestConfig();
				if (! openedFromScheme) {
					timeoutHandler.sendEmptyMessageDelayed(0, 20000);
				}
				old.setUrlChanged(false);
			} else {
				// Restores the user details captured in startAppFlow when the merged config is not
				// logged in.
				if (!old.isLogin() && accountInfo != null) {
					old.setUserBussnessInfo(userBusinessInfo);
					old.setAccountInfo(accountInfo);
				}
				// A failed save is only printed; startup continues with the config held in memory.
				try {
					ConfigInfo.save(this, old);
				} catch (IOException e) {
					e.printStackTrace();
				}
				messageHandler.sendEmptyMessageDelayed(DELAYED_STARTUP, 500);
			}

		}
	}

	/**
	 * Fired by SplashTimeoutHandler: it drops the pending request so a late result cannot act,
	 * then tries a non-forced navigation home.
	 */
	private void onSplashTimeout() {
		if (requestCall != null) {
			requestCall.cancel();
			requestCall = null;
		}
		navigateToHome(false);
	}

	/**
	 * Returning false lets the touch continue to normal view handling.
	 */
	public final boolean onTouch(View v, MotionEvent event) {
		resetIdleTimer();
		return false;
	}

	private void onTimerTick() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	/**
	 * Restarts the idle timer with a 10 s delay and a 2 s period; it does nothing while
	 * splashTimer is null.
	 */
	private void resetIdleTimer() {
		if (splashTimer != null) {
			splashTimer.cancelTimer();
			splashTimer.schedule(10 * 1000, 2 * 1000);
		}
	}

	/**
	 * When the player service is not yet bound, it records a pending start instead of playing;
	 * otherwise it clears that flag and plays msg.
	 */
	protected void playNotify(String msg) {
		if (shouldPlayStartAudio()) {
			PlayerService service = MyApplication.getInstance().getPlayerService();
			if (service != null) {
				MyApplication.getInstance().setPendingStart(false);
				AppLog.logError("NotifyPlayer", "SplashActivity::playNotify");
				service.play(msg);
			} else {
				MyApplication.getInstance().setPendingStart(true);
			}
		}
	}

	/**
	 * A message launch sends no request, so the screen waits for the push route or a timeout. Each
	 * request increments requestCount and clears requestCompleted; the result arrives through
	 * onHttpRequestCompleted or onHttpRequestError.
	 */
	private void requestConfig() {
		if (launchMessage == null) {
			// handleConfigResult depends on this count to tell the first request from a follow-up.
			requestCount++;
			requestCompleted = false;

			LoadConfigRequest request = new LoadConfigRequest();
			ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
			request.setProductId(com.iflytek.AppConfig.productId);
			request.setCaller(configInfo.getCaller());
			request.setLoginPwd(configInfo.getLoginPwd());
			request.setUserId(configInfo.getUserId());
			request.setSupportFreeUse(getString(R.string.support_free_use));
			request.setSupportFreeFlow(getString(R.string.support_free_flow));
			requestCall = RequestDispatcher.sendRequestWithContext(request, this, request.getPostContent(), this);
		}
	}

	/**
	 * Matches the splash_downloaded action that splashDownloadedReceiver checks.
	 */
	private void registerDownloadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("splash_downloaded");
		registerReceiver(splashDownloadedReceiver, filter);
		receiverRegistered = true;
	}

	/**
	 * The flag is not cleared, so this relies on being called only once, from onDestroy.
	 */
	private void unregisterDownloadReceiver() {
		if (receiverRegistered) {
			unregisterReceiver(splashDownloadedReceiver);
		}
	}

	/**
	 * Stops the manager service, dismisses the ring notification, clears activities and
	 * notifications, then ends the JVM.
	 */
	private void exitApplication() {
		Intent intent = new Intent(MyApplication.getInstance(), KuRingManagerService.class);
		MyApplication.getInstance().stopService(intent);
		RingPlayAtNotificationManager.getInstance().dismiss();
		MyApplication.getInstance().clearActivities();
		MyApplication.getInstance().cancelNotifications();
		System.exit(0);
	}

	/**
	 * Only the partner edition registers; unregisterUpgradeReceiver applies the same edition check
	 * so the two calls stay paired.
	 */
	public void registerUpgradeReceiver() {
		if (AppConfig.getInstance(this).isPartnerEdition()) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("onClickUpgrade");
			filter.addAction("onCancleUpgrade");
			filter.addAction("onCheckUpgradeResult");
			registerReceiver(upgradeReceiver, filter);
		}
	}

	public void unregisterUpgradeReceiver() {
		if (AppConfig.getInstance(this).isPartnerEdition()) {
			unregisterReceiver(upgradeReceiver);
		}
	}

	/**
	 * Handles the partner upgrade dialog results. A non-forced cancel goes home, and a forced
	 * cancel exits after 500 ms.
	 */
	BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("onClickUpgrade".equals(action)) {
				// 点击升级时不做处理
			} else if ("onCancleUpgrade".equals(action)) {
				// Forced mode means the update cannot be declined, so cancelling quits the app
				// instead of continuing.
				boolean isForceMode = intent.getBooleanExtra("isForceMode", false);
				if (!isForceMode) {
					navigateToHome(false);
				} else {
					messageHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							exitApplication();
						}
					}, 500);
				}
			} else if ("onCheckUpgradeResult".equals(action)) {
				// Any check result cancels the 5-second timeout, so states other than 2 and 3
				// leave the screen waiting.
				timeoutHandler.removeMessages(0);
				int checkResult = intent.getIntExtra("state", 0);
				boolean isForceMode = intent.getBooleanExtra("isForceMode", false);
				// State 2 goes home unless a URI launch is routing. State 3 exits after 500 ms in
				// forced mode and goes home otherwise.
				switch (checkResult) {
				case 2:
					if (!openedFromScheme) {
						navigateToHome(false);
					}
					break;
				case 3:
					if (isForceMode) {
						messageHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								exitApplication();
							}
						}, 500);
					} else {
						navigateToHome(false);
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Every result clears adLoading. A success with errCode 1 and AdData shows the ad unless
	 * adSkipped is set; a failure goes home after 500 ms.
	 */
	private AdResultCallback adListener = new AdResultCallback() {

		@Override
		public void onResult(boolean ret, Object data, int errCode) {
			// Cleared first so that navigateToHome will not defer again once this result has
			// arrived.
			adLoading = false;
			if (ret) {
				adLoading = false;
				// Any other successful outcome shows nothing; the 5-second OPEN_HOME from loadAd
				// is then the fallback.
				if (errCode == 1 && data != null && data instanceof AdData) {
					if (! adSkipped) {
						showAd((AdData) data, null);
					}
				}
			} else {
				messageHandler.removeMessages(OPEN_HOME);
				messageHandler.sendMessageDelayed(messageHandler.obtainMessage(OPEN_HOME), 500);
			}
		}
	};

	/**
	 * Gets the provider for slot 001 lazily and requests an ad unless a DIY ring is open or a
	 * request is already pending. It arms a 5-second OPEN_HOME fallback only when the request
	 * reports it has started.
	 */
	private void loadAd() {
		try {
			if (adManager == null) {
				adManager = AdController.getAdProvider(this, "001");
			}
			// The adLoading check prevents a second concurrent request.
			if (adManager != null && ! RingStatusCache.getInstance().hasOpenDiy() && ! adLoading) {
				adLoading = adManager.requestAd(this, adListener);
				// An IllegalArgumentException is swallowed below, so the launch continues without
				// an ad.
				if (adLoading) {
					messageHandler.removeMessages(OPEN_HOME);
					messageHandler.sendMessageDelayed(messageHandler.obtainMessage(OPEN_HOME), 5000);
				}
			}
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Inflates the ad stub once; after inflating, the stub is no longer in the view tree, so a
	 * second call finds null and does nothing. The callbacks (click, skip, progress done, failure)
	 * each end in onAdFinished.
	 */
	private void showAd(final AdData data, View waterfallBlock) {
		if (data == null && waterfallBlock == null) {
			return;
		}
		// Returns early when both the ad data and the waterfall view are null.
		ViewStub stub = (ViewStub) findViewById(R.id.splash_ad_stub);
		if (stub != null) {
			final View adRoot = stub.inflate();
			if (adRoot != null) {
				messageHandler.removeMessages(OPEN_HOME);
				// Removing the fallback and setting adShown leaves navigation to the ad, because
				// beginDelayedStartup skips going home while adShown is true.
				adShown = true;

				// The SplashAdView constructor wires the listener; the instance itself is not
				// kept.
				new SplashAdView(this, adRoot, data, waterfallBlock, new SplashAdView.SplashAdListener() {
					@Override
					public void onAdClicked() {
						onAdFinished();
						if (adManager != null) {
							adManager.bindAdView(adRoot, "001");
						}
					}

					@Override
					public void onSkipped() {
						onAdFinished();
					}

					@Override
					public void onProgressFinished() {
						onAdFinished();
					}

					@Override
					public void onAdFailed() {
						onAdFinished();
					}
				});
			}
		}
	}

	/**
	 * While a request is still pending it only reschedules OPEN_HOME for 500 ms. Otherwise it
	 * marks the ad skipped and goes home.
	 */
	private void onAdFinished() {
		if (adLoading) {
			messageHandler.removeMessages(OPEN_HOME);
			messageHandler.sendMessageDelayed(messageHandler.obtainMessage(OPEN_HOME), 500);
			adLoading = false;
		} else {
			adSkipped = true;
			navigateToHome(false);
		}
	}

	/**
	 * 有静态的引用，避免内存泄漏
	 * 
	 */
	private static final class SplashTimeoutHandler extends Handler {
		/**
		 * 弱引用
		 */
		private final WeakReference<SplashActivity> activityRef;

		/**
		 * Holds the activity weakly so a delayed timeout message does not keep a destroyed
		 * activity alive.
		 */
		public SplashTimeoutHandler(SplashActivity activity) {
			this.activityRef = new WeakReference<SplashActivity>(activity);
		}

		/**
		 * Every message triggers onSplashTimeout whatever its what code. Once the activity has
		 * been collected, the handler clears its own queue.
		 */
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			SplashActivity activity = this.activityRef.get();
			if (activity == null) {
				this.removeCallbacksAndMessages(null);
			} else if (!activity.isFinishing()) {
				activity.onSplashTimeout();
			}
		}
	}

	/**
	 * 有静态的引用，避免内存泄漏
	 * 
	 */
	private static final class SplashTimer {
		/**
		 * Replaced on each schedule, because a cancelled Timer cannot schedule again.
		 */
		private Timer timer;
		private WeakReference<SplashActivity> activityRef;
		private TimerTask timerTask;
		private int period;

		public final void cancelTimer() {
			if (this.timerTask != null) {
				this.timer.cancel();
				this.timerTask.cancel();
				this.timerTask = null;
				this.timer = null;
			}
		}

		/**
		 * Cancels any previous task first, so only one timer runs at a time. Ticks run on the
		 * Timer's thread and reach the activity through onTimerTick.
		 */
		public final void schedule(int delay, int period) {
			this.cancelTimer();
			this.period = period;
			this.timer = new Timer();
			// Reads the activity through the weak reference on each tick and skips the tick when
			// the reference is empty.
			this.timerTask = new TimerTask() {

				public void run() {
					SplashActivity activity = SplashTimer.this.activityRef.get();
					if (activity != null) {
						activity.onTimerTick();
					}
				}
			};
			this.timer.schedule(this.timerTask, delay, this.period);
		}

	}

	/**
	 * Sends startup steps to the activity through a weak reference. Messages that arrive after the
	 * activity is collected, finishing or inactive are dropped.
	 */
	private static class SplashMessageHandler extends Handler {
		private WeakReference<SplashActivity> activityRef;

		public SplashMessageHandler(SplashActivity activity) {
			this.activityRef = new WeakReference<SplashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			SplashActivity activity = this.activityRef.get();
			// The active check drops the 100 ms and 500 ms startup messages that arrive after
			// onDestroy.
			if (activity == null || activity.isFinishing() || !activity.active) {
				return;
			}
			switch (msg.what) {
			case PLAY_WELCOME_AUDIO:
				AppLog.logError("NotifyPlayer", "handleMessage");
				activity.playNotify(activity.getString(R.string.START_CLIENT_AUDIO));
				break;
			case GARBAGE_CLEANER:
				activity.initCaches();
				break;
			case OPEN_HOME:
				activity.navigateToHome(false);
				break;
			case DELAYED_STARTUP:
				activity.beginDelayedStartup();
				break;
			case 2:
				// 通知栏启动
				activity.startHomeWithPush();
				break;
			// The case falls into default, which only breaks, so the missing break has no effect.
			case 3:
				// 显示系统提示
				activity.showSystemTipOrEnter();
			default:
				break;
			}
		}
	}

}
