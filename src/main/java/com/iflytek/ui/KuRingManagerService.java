/*
 * Runs the app's background work as a started Android service. Static helpers put a "method" extra
 * on an explicit Intent and start the service. onStartCommand sends task_type 2 to download
 * cancellation and passes everything else to dispatchMethod. dispatchMethod handles the app
 * download methods itself, then forwards the method to the BackgroundRequestManager, except an
 * upgrade_app with an empty URL, which returns early. onCreate builds that manager, registers the
 * receivers, and starts a folder monitor plus a one-shot thread that looks for .mp3 files on
 * external storage. Media mount and eject broadcasts restart or stop the scanning, and onDestroy
 * tears all of it down.
 */
package com.iflytek.ui;

import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.iflytek.http.appdownload.DownloadAppMgr;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.ui.helper.BackgroundTask;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.ui.login.LoginHelper;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.DirectoryMonitor;
import com.iflytek.utility.MediaFileUtils;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.utility.log.AppLogger;

import java.io.File;

public class KuRingManagerService extends Service{

	/************************* app download related ***********************/
	
	private DownloadAppMgr downloadAppMgr;
	
	/**
	 * Bound in registerReceivers to the "update_baidu_push_account" action; any such broadcast
	 * resets the request manager's state.
	 */
	private BroadcastReceiver accountReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (taskHandler != null) {
				taskHandler.clearState();
			}
		}
	};
	/**
	 * Created once in onCreate, it receives each dispatched method through handleBroadcast and is
	 * released in onDestroy.
	 */
	private BackgroundRequestManager taskHandler;
	private LocalBinder binder = new LocalBinder();
	
	/**
	 * Has no methods, so a bound client only gets a connection handle; work is triggered through
	 * startService.
	 */
	public class LocalBinder extends Binder {
	}
	
    private DirectoryMonitor mediaScanner = null;
    /**
     * Every helper below follows this pattern. startService delivers the Intent to onStartCommand,
     * creating the service first if it isn't running. Some helpers check context for null and
     * others do not.
     */
    public static void queryUpdateInfo(final Context context) {
        Intent intent = new Intent(context, KuRingManagerService.class); 
        intent.putExtra("method", "query_update_info");
        context.startService(intent);
    }
	public static void  queryBliStatus(final Context context){
		if(context != null){
			Intent intent = new Intent(context, KuRingManagerService.class); 
	        intent.putExtra("method", "query_bli_status");
	        context.startService(intent);
		}
	}

	//查询运营入口信息
	public static void  queryOptInfo(final Context context){
		if(context != null){
			Intent intent = new Intent(context, KuRingManagerService.class); 
	        intent.putExtra("method", "query_opt_info");
	        context.startService(intent);
		}
	}
    public static final void startSplash(Context context) {
    	if(context != null){
    		Intent intent = new Intent(context, KuRingManagerService.class);
	    	intent.putExtra("method", "splash");
	    	context.startService(intent);
    	}
    }
    public static final  void cancelQueryBusinessStatus(Context context){
    	Intent intent = new Intent(context, KuRingManagerService.class); 
        intent.putExtra("method", "cancel_query_business_status");
        context.startService(intent);
    }
    /**
     * Sends the string as a method extra to the service, not as a broadcast, so accountReceiver
     * does not fire from this call; the method goes on to taskHandler.handleBroadcast.
     */
    public static final void updateBaiduPushAccount(Context context) {
    	final Intent intent = new Intent(context, KuRingManagerService.class); 
        intent.putExtra("method", "update_baidu_push_account");
        context.startService(intent);
    }
    /**
     * dispatchMethod drops the request when downloadUrl is empty; shouldDownApk travels as a
     * String and reaches DownloadAppMgr unchanged.
     */
    public static final void upgradeApp(final Context context, final String downloadUrl, final String shouldDownApk) {
    	final Intent intent = new Intent(context, KuRingManagerService.class); 
    	intent.putExtra("method", "upgrade_app");
        intent.putExtra("upgrade_url", downloadUrl);
        intent.putExtra("need_update", shouldDownApk);
        context.startService(intent);
    }
    
    /**
	 * 通过Intent中携带的参数取消一个下载
	 * 
	 * @param intent
	 */
	private void downloadFromIntent(Intent intent) {
		// Reached when task_type is 2. Missing ids default to -1 and the flags to false. The
		// cancel only happens when appId is present and a DownloadAppMgr already exists in this
		// instance; otherwise the Intent is ignored.
		String appId = intent.getStringExtra("rm_appid");
		long downloadId = intent.getLongExtra("rm_appdownloadid", -1);
		boolean forceUpdate = intent.getBooleanExtra("rm_appdownload_forceupdate", false);	
		boolean showProgress = intent.getBooleanExtra("rm_download_app_download_update", false);	

		int notifyId = intent.getIntExtra("rm_appnotifyid", -1);
		String downloadName = intent.getStringExtra("rm_appdownloadname");
		if (appId != null && downloadAppMgr != null) {
			downloadAppMgr.cancelDownload(downloadId, notifyId, downloadName, forceUpdate, showProgress);
		}
	}
	
    /**
	 * 根据url下载app
	 * 
	 * @param downloadUrl
	 */
	private void downloadApp(String downloadUrl, String shouldDownApk) {
		// Created lazily on the application context and shared with startDownload, so one manager
		// tracks every download that stopDownload later removes.
		if (downloadAppMgr == null) {
			downloadAppMgr = new DownloadAppMgr(MyApplication.getInstance().getApplicationContext());
		}
		downloadAppMgr.downloadAppByUrl(downloadUrl, shouldDownApk);
	}
    
	//添加下载任务
	public static final void addDownloadTask(Context context, AppItem appItem){
		// The item travels as a Serializable extra and is read back in dispatchMethod with
		// getSerializableExtra.
		final Intent intent = new Intent(context, KuRingManagerService.class); 
		intent.putExtra("method", "add_downloadtask");
		intent.putExtra("add_appitem", appItem);
		context.startService(intent);
	}
	
	//开始下载应用
	private void startDownload(final AppItem appItem) {
		if (downloadAppMgr == null) {
			downloadAppMgr = new DownloadAppMgr(MyApplication.getInstance().getApplicationContext());
		}
		downloadAppMgr.downloadApp(appItem);
	}
	
	//安装完应用及下载完成后停止下载任务
	public static final void stopDownloadTask(Context context){
		final Intent intent = new Intent(context, KuRingManagerService.class); 
		intent.putExtra("method", "stop_downloadtask");
		context.startService(intent);
	}
	
	//查询服务器配置
	public static final void queryServerConfigs(Context context){
		Intent intent = new Intent(context, KuRingManagerService.class);
		intent.putExtra("method", "query_server_configs");
		context.startService(intent);
	}
	
	//查询导入配置
	public static final void queryImportConfigs(Context context) {
		Intent intent = new Intent(context, KuRingManagerService.class);
		intent.putExtra("method", "query_import_configs");
		context.startService(intent);
	}

	/**
	 * 通知清理缓存
	 * 
	 * @param context
	 */
	public static void cleanCache(Context context) {
		if (context != null) {
			// Any failure to start the service is swallowed, so a cache-clean request can be lost
			// silently.
			try {
				Intent intent = new Intent(context, KuRingManagerService.class);
				intent.putExtra("method", "method_clean_cache");
				context.startService(intent);
			} catch (Exception e) {
				// ignore 
			}
		}
	}

	/**
	 * 停止下载
	 */
	private void stopDownload() {
		// Does nothing when no download was ever started, because the manager is only built on the
		// first download.
		if (downloadAppMgr != null) {
			downloadAppMgr.removeAllDownloads();
		}
	}
	
	public KuRingManagerService() {
		super();
	}
	
	/**
	 * Process-wide thread running the BackgroundTask singleton, created lazily on the first call.
	 */
	private static Thread sThread = null;
	public static void startBackgroundThread() {
		if (sThread == null) {
			sThread = new Thread(BackgroundTask.getInstance());
		}
		sThread.start();
	}
	
	public static void submitNobizUserCaller(Context context) {
		final Intent intent = new Intent(context, KuRingManagerService.class); 
		intent.putExtra("method", "submit_nobiz_usercaller");
		context.startService(intent);
	}
	
    /**
     * Queries the logged-in user's info again ("query_user_info"); the service sends it after a
     * short delay.
     */
    public static void syncLoginState(Context context) {
        Intent intent = new Intent(context, KuRingManagerService.class);
        intent.putExtra("method", "query_user_info");
        context.startService(intent);
    }

    public static void queryVoiceModel(Context context) {
        Intent intent = new Intent(context, KuRingManagerService.class);
        intent.putExtra("method", "voice_model");
        context.startService(intent);
    }

    public static void queryRecordExamples(Context context) {
        Intent intent = new Intent(context, KuRingManagerService.class);
        intent.putExtra("method", "record_examples");
        context.startService(intent);
    }

    /**
     * The app is leaving: the service stops, which cancels its requests and downloads.
     */
    public static void onAppExit(Context context) {
        // Stopping the service runs onDestroy.
        context.stopService(new Intent(context, KuRingManagerService.class));
    }

    public static void initConfig(Context context) {
        Intent intent = new Intent(context, KuRingManagerService.class); 
        intent.putExtra("method", "init_config");
        context.startService(intent);
    }
    
	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.logError("yudeng", "SMSHelperService oncreate");
		
		// Both IDs stay null when telephony access throws, for example on a permission error, and
		// the manager is then built with nulls.
		String tempSubscriberId = null;
		String tempDeviceId = null; 
		try {
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			tempSubscriberId = tm.getSubscriberId();
			tempDeviceId = tm.getDeviceId();
		} catch (Exception e) {
			AppLog.logError("cyli8", "电话权限异常service" + e.getMessage());
			e.printStackTrace();
		}
		
		AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
		// The guard keeps one manager per service instance.
		if (taskHandler == null) {
			taskHandler = new BackgroundRequestManager(this, tempSubscriberId, tempDeviceId, alarmMgr);
		}
		
		// 注册百度帐户更新的Receiver
		registerReceivers();
		
		// The monitor watches the folders, while the thread makes a single pass over them, so
		// onCreate returns without walking the storage. The thread checks its interrupt flag
		// between folders so that stopScan can end it early.
		mediaScanner = new DirectoryMonitor(scanPaths);
        mediaScanner.start();
        
        sdScanThread = new Thread(new Runnable() {
            public void run() {
                for (String scanPath : scanPaths) {
                    if (!Thread.currentThread().isInterrupted()) {
                        scanDirectory(scanPath);
                    }
                }
            }
        });
        sdScanThread.start();
	}
	
    /**
     * Replaced on every mount broadcast; stopScan interrupts it and clears it.
     */
    private Thread sdScanThread;
    
	/**
	 * Lists only the direct children of the folder, with no recursion. Each path ending in .mp3,
	 * ignoring case and surrounding spaces, goes to MediaFileUtils.handleMp3File. For example,
	 * "/sdcard/a.MP3" matches and "/sdcard/a.mp3.tmp" does not. A missing folder or a null listing
	 * is skipped, and the method returns true on every path.
	 */
	private boolean scanDirectory(String scanPath) {
        File dir = new File(scanPath);
        if (dir.exists() && dir.isDirectory()) {
            File[] fileList = dir.listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    if (!Thread.currentThread().isInterrupted()) {
                        String fileName = file.getAbsolutePath();
                        if (fileName != null && fileName.trim().toLowerCase().endsWith(".mp3")) {
                            MediaFileUtils.handleMp3File(fileName);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Music folders of the external storage (the /sdcard of a device).
     */
    private final String sd = Environment.getExternalStorageDirectory().getPath();
    /**
     * Field initializers run in declaration order, so sd is set before this array is built. The
     * storage root comes first, and only its top-level files are scanned.
     */
    private String[] scanPaths = {sd, sd + "/UCDownloads", sd + "/qqmusic/song", sd + "/ttpod/song",
    sd + "/DUOMI/down", sd + "/kgmusic/download", sd + "/Baidu_music/download"};
	
	/**
	 * The media filter needs the "file" data scheme because mount and eject broadcasts carry a
	 * file URI; without it they would not match.
	 */
	private void registerReceivers() {
		registerReceiver(accountReceiver, 
        		new IntentFilter("update_baidu_push_account"));
		IntentFilter ho = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
        ho.addAction(Intent.ACTION_MEDIA_MOUNTED);
        ho.addDataScheme("file");
        registerReceiver(mediaReceiver, ho);
	}
	
    /**
     * Runs on the main thread. On mount it first stops any running scan, then rebuilds the monitor
     * and the thread, so this receiver leaves at most one of each running.
     */
    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	AppLog.logError("liangma", "PlayerService SD card action: " + intent.getAction());
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                stopScan();
            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                stopScan();
                mediaScanner = new DirectoryMonitor(scanPaths);
                mediaScanner.start();
                
                sdScanThread = new Thread(new Runnable() {
                    public void run() {
                        for (String scanPath : scanPaths) {
                            if (!Thread.currentThread().isInterrupted()) {
                                scanDirectory(scanPath);
                            }
                        }
                    }
                });
                sdScanThread.start();
            }
        }
    };
	
    /**
     * Always queues query_update_info as a new start command. If the session config says the user
     * is logged in, it logs in again with the stored account type, name, nickname and picture.
     * configInfo is used without a null check.
     */
    private void loginIfNeeded() {
        ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
        KuRingManagerService.queryUpdateInfo(this);
        
        if (configInfo.isLogin()) {
            AccountInfo accountInfo = configInfo.getAccountInfo();
            
            LoginHelper loginHelper = new LoginHelper();
            loginHelper.setUncheck(true);
            String loginType = accountInfo.mAccType;
            
            String loginName = accountInfo.mAccount;
            String nickname = accountInfo.mNickName;
            String headPicUrl = accountInfo.mHeadPicUrl;
            
            loginHelper.login(KuRingManagerService.this, loginType, loginName, 
                    nickname, headPicUrl, null, null);            
        }
    }
    
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service after it is killed, possibly with a
        // null Intent, which the check below skips.
        AppLogger.getInstance().log((Object) "KuRingManagerService onStartCommand");
        if (intent != null) {
            // A missing task_type reads as -1 and, like any value other than 2, goes to
            // dispatchMethod.
            int taskType = intent.getIntExtra("task_type", -1);
            switch (taskType) {
                case 2:
                    downloadFromIntent(intent);
                    break;
                default:
                    dispatchMethod(intent);
                    break;
            }
        }
        return START_STICKY;
	}
	
	/**
	 * A null method does nothing. init_config is matched case-sensitively and the other local
	 * methods ignore case. After local handling the method goes on to taskHandler, including the
	 * download methods handled here.
	 */
	private void dispatchMethod(final Intent intent) {
	    final String method = intent.getStringExtra("method");
	    if (method != null) {
	    	if (method.equals("init_config")) {
	    		initConfigs();
	    	} else if (method.equalsIgnoreCase("upgrade_app")) {
	    		String downloadUrl = intent.getStringExtra("upgrade_url");
	            String shouldDownApk = intent.getStringExtra("need_update");

	            if (StringUtils.isEmpty(downloadUrl)) {
	                return;
	            }
	            downloadApp(downloadUrl, shouldDownApk);
	    	}  else if (method.equalsIgnoreCase("add_downloadtask")) {
	    		// The cast item goes to startDownload even when the extra was missing.
	    		final AppItem appItem = (AppItem) intent.getSerializableExtra("add_appitem");
	    		 startDownload(appItem);
	    	}  else if (method.equalsIgnoreCase("stop_downloadtask")) {
	    		stopDownload();
	    	}
	    	taskHandler.handleBroadcast(intent, method);
	    }
	}
	
	/**
	 * Each helper here sends a new start command to this same service, so those requests run as
	 * later onStartCommand calls after this method returns. They are queued in this order: splash,
	 * server configs, import configs, then the update query from loginIfNeeded.
	 */
	private void initConfigs() {
		// 启动闪屏
    	KuRingManagerService.startSplash(this);
		// 查询服务器配置
		KuRingManagerService.queryServerConfigs(this);
		KuRingManagerService.queryImportConfigs(this);
		// 如果需要则自动登录
		loginIfNeeded();
		
		StatEventReporter.getInstance().reportClientStart();
	}
	
	
	@Override
	public void onDestroy() {
		// Receivers are unregistered first so that no mount or account broadcast arrives during
		// teardown; then scanning stops, downloads are removed and the request manager is
		// released.
		super.onDestroy();		
		unregisterReceivers();
		stopScan();
		stopDownload();
		taskHandler.release();
	}

	/** Stops the folder monitor and the scan thread of the mounted storage. */
	private void stopScan() {
		// Clearing the fields turns repeated calls into no-ops. The interrupt is cooperative: the
		// thread checks the flag only between files and folders, so a handleMp3File call already
		// running finishes.
		if (mediaScanner != null) {
			mediaScanner.stop();
			mediaScanner = null;
		}
		if (sdScanThread != null) {
			sdScanThread.interrupt();
			sdScanThread = null;
		}
	}
	
	private void unregisterReceivers() {
		// Both receivers were registered in onCreate, so each create and destroy pair registers
		// and unregisters them once.
		unregisterReceiver(accountReceiver);
		unregisterReceiver(mediaReceiver);
	}
	
}
