/*
 * Serves as the process-wide application object: onCreate sets up storage paths, caches, HTTP and
 * image helpers, starts and binds the player service, loads the saved config on a worker thread,
 * and then initialises the call-show API with a mode chosen from the current process name. A
 * single handler brings work posted from other threads back to its own looper: killing the
 * process, refreshing the foreground flag, handing do-not-disturb settings to the player, writing
 * caches and showing toasts. Many getters and setters hold state shared across screens, and some
 * of them persist each value through CacheForEverHelper or shared preferences as it is set. Fields
 * such as the count and the MAC key are loaded lazily on first use.
 */
package com.iflytek.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import activity.iflytek.com.commonlib.util.AsyncExecutor;
import com.iflytek.bli.AppInfo;
import com.iflytek.bli.NetworkUtil;
import com.iflytek.business.model.RingStatusCache;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.cache.CacheManager;
import com.iflytek.cache.PraiseWork;
import com.iflytek.common.system.SystemManager;
import com.iflytek.common.utils.PathResolver;
import com.iflytek.common.utils.ScreenInfoHolder;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.config.AppConfig;
import com.iflytek.config.RingOptStore;
import com.iflytek.control.RecvMoneyToast;
import com.iflytek.control.gnactivity.QueryColResResult;
import com.iflytek.http.HttpCancelHelper;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.model.CommonParamsInjector;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.http.protocol.queryimports.QueryImportResult;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.http.protocol.update.CheckVersionResult;
import com.iflytek.ipc.ProcessUtil;
import com.iflytek.kystatistic.StatConfig;
import com.iflytek.libdaemonprocess.DaemonManager;
import com.iflytek.phoneshow.api.IAppInfo;
import com.iflytek.phoneshow.api.PhoneShowAPI;
import com.iflytek.phoneshow.ipc.callshow.CallShowLocalManager;
import com.iflytek.phoneshow.ipc.callshow.CallShowService2;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.player.PlayerService;
import com.iflytek.services.Receiver1;
import com.iflytek.services.Receiver2;
import com.iflytek.services.Service2;
import com.iflytek.stat.StatInfo;
import com.iflytek.ui.bussness.WorkCategories;
import com.iflytek.ui.create.soundfile.CheapMP3;
import com.iflytek.ui.create.soundfile.CheapSoundFile;
import com.iflytek.ui.helper.ApnConfigParser;
import com.iflytek.ui.helper.EventStatHelper;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.ui.helper.RingDetailEvent;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.ui.login.contract.LoginContract;
import com.iflytek.ui.login.impl.InputCallerDialog;
import com.iflytek.ui.login.impl.PhoneLoginPresenter;
import com.iflytek.utility.ActivityHelper;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.BackgroundMusicHelper;
import com.iflytek.utility.BackgroundRequestPool;
import com.iflytek.utility.ImageDrawableFactory;
import com.iflytek.utility.ImageLoader;
import com.iflytek.utility.MacAddressUtil;
import com.iflytek.utility.NetworkStateMonitor;
import com.iflytek.utility.PhoneNoDisturb;
import com.iflytek.utility.SmsObserver;
import com.iflytek.voiceshow.R;
import com.marswin89.marsdaemon.DaemonApplication;
import com.marswin89.marsdaemon.DaemonConfigurations;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

public class MyApplication extends DaemonApplication implements PathResolver,IAppInfo {


    public interface ProcessCallback {

    }

    /**
     * Callback the handler fires when a message whose what lies in 11 to 100 arrives and the
     * listener stored for that code can still be reached.
     */
    public interface PageTimeoutListener {

        void onTimeout();

    }

    /**
     * Set when audio should start before the player is bound; onServiceConnected consumes it once
     * and clears it.
     */
    private boolean pendingStart = false;
    /**
     * Receives the player binding: on connect, the service is taken only from a
     * PlayerService.LocalBinder, so a binder of another type leaves playerService null; on
     * disconnect, the reference is dropped so that getPlayerService rebinds on next use.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(android.content.ComponentName componentName) {
            playerService = null;
        }

        /** 播放器连接回调 */
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (iBinder instanceof PlayerService.LocalBinder) {
                PlayerService.LocalBinder local = (PlayerService.LocalBinder) iBinder;
                playerService = local.getService();
                // Do-not-disturb settings are loaded only outside the isGn configuration, and only
                // once the service exists, because SETNODISTURBINFO hands them to it.
                if(!AppConfig.getInstance(MyApplication.this).isGn()){
                    initNoDisturb();
                }

                if (pendingStart) {
                    pendingStart = false;
                    AppLog.logError("NotifyPlayer", "MyApplication::onServiceConnected");
                    playerService.sendAction(MyApplication.this.getString(R.string.START_CLIENT_AUDIO));
                }
            }
        }
    };
    private PlayerService playerService = null;
    /**
     * Created while the application object is being constructed, so it runs on that thread's
     * looper, and every case below runs there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEEDFINISH: {
                    // Ends the whole current process at once, without going through onTerminate.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
                }
                case REFRESHFLAG: {
                    refreshFlag();
                    break;
                }
                case SETNODISTURBINFO: {
                    // Reached after initNoDisturb has loaded the settings; if the player is
                    // unbound at that moment, getPlayerService starts a rebind and the settings
                    // are not passed this time, but the SMS observer is still registered when the
                    // mode is working.
                    if (getPlayerService() != null) {
                        getPlayerService().setNoDisturb(noDisturb);
                    }
                    if (noDisturb.mWorking) {
                        registerSmsObserver();
                    }
                    break;
                }
                case WRITE_NODISTURB: {
                    CacheForEverHelper.saveNoDisturbWhiteList(noDisturb);
                    break;
                }
                case WRITE_PRAISE_WORK: {

                    CacheForEverHelper.savePraiseWork(praiseWork);

                    break;
                }
                case NO_WIFI_TIP: {
                    noWifiTipShown = true;
                    Toast.makeText(MyApplication.this, R.string.nowifi_play_audio_tip, Toast.LENGTH_LONG)
                            .show();
                    break;
                }
                case RECV_MONEY_TOAST: {
                    // arg1 carries the amount given to addMoney, which is passed on as the toast
                    // type.
                    final int type = msg.arg1;
                    RecvMoneyToast.appendToast(MyApplication.this, type);
                    break;
                }
                default: {

                    // 11 到 100 为页面超时消息
                    if (msg.what >= 11 && msg.what <= 100) {
                        // The message code itself is the key; a weak reference lets a closed page
                        // be collected, and in that case the timeout is dropped without a call.
                        WeakReference<PageTimeoutListener> cref = pageCallbacks.get(msg.what);
                        if (cref != null) {
                            PageTimeoutListener listener = cref.get();
                            if (listener != null) {
                                AppLog.logError("TTT", "页面：" + listener.getClass().getSimpleName() + "超时了");
                                listener.onTimeout();
                            }
                        }

                    }

                    break;
                }
            }
        }

    };

    private boolean firstRun = true;
    private boolean serviceBound = false;
    private String sessionId = WorkCategories.defaultCategory();
    /**
     * -1 means not yet loaded; incrementCount reads the stored value for the user the first time.
     */
    private int count = -1;
    private boolean enabled = false;
    private int ringIndex = -1;
    private boolean pendingCheck = false;
    private boolean refreshRequested = false;
    private ScreenInfoHolder.Size locationInfo;
    private int recordRate = -1;
    private BackgroundRequestPool requestPool;
    private int counter = 0;
    private boolean flagB = false;
    private boolean flagC = false;
    private boolean flagD = false;
    private boolean flagE = false;


    private boolean loginState = false;
    private boolean refreshing = false;
    private boolean busy = false;

    private int busyCount = 0;
    private ProcessCallback processCallback = null;

    /**
     * Ignored unless a config exists and reports a logged-in user, so the flag cannot change while
     * nobody is logged in.
     */
    public void setLoginState(boolean state) {
        ConfigInfo config = SessionManager.getInstance().getConfigInfo();
        if (config == null || !config.isLogin())
            return;
        this.loginState = state;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * busy stays true whenever busyCount is above zero, whatever is passed; for example, with
     * busyCount 2, setBusy(false) still leaves busy true.
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
        if (busyCount > 0) {
            this.busy = true;
        }
    }

    /**
     * A false argument raises the count and a true one lowers it, never below zero; with a count
     * of 0, updateBusyCount(true) does nothing.
     */
    public void updateBusyCount(boolean busy) {
        if (!busy) {
            busyCount++;
        } else if (busyCount > 0) {
            busyCount--;
        }
    }

    /**
     * Set by the constructor, so it points to the application object the platform creates.
     */
    private static MyApplication instance = null;
    private List<Activity> activities = new LinkedList<Activity>();
    private ArrayList<Integer> notificationIds = null;
    public int loadState = -1;
    public QueryColResResult colResResult = null;
    private Bitmap placeholderBitmap = null;

    private int bitmapCount = 0;

    private edu.mit.mobile.android.imagecache.c imageCache;
    private Bitmap thumbBitmap = null;
    private Bitmap largeBitmap = null;
    private boolean noWifiTipShown = false;
    /**
     * Maps a page-timeout message code (11 to 100) to its listener; read only by the handler's
     * default branch.
     */
    private final SparseArray<WeakReference<PageTimeoutListener>> pageCallbacks = new SparseArray<WeakReference<PageTimeoutListener>>();

    private String macAddr = null;
    /**
     * Counts getSessionKey calls since the cached key was last written to disk.
     */
    private int macAddrAccessCount = 0;
    private HashMap<String, Object> extras = new HashMap<String, Object>();

    private boolean started = false;

    private PhoneNoDisturb noDisturb;

    private PraiseWork praiseWork = null;

    private boolean smsObserverRegistered = false;
    /**
     * Static, so a single observer is reused across calls; smsObserverRegistered keeps it from
     * being registered twice.
     */
    private static SmsObserver smsObserver;
    private boolean ready = false;

    private int ticks = 0;

    private CheapMP3 soundFile;
    private QueryConfigsResult configsResult;
    private QueryImportResult importResult;
    private Drawable drawable;
    private QueryUserRingStatusResultV5 ringStatusResult;
    private RingDetailEvent ringDetailEvent;
    private String accountKey;
    private View rootView;

    public long startTime;
    public String cacheKey;
    public String appVersion;
    public CheckVersionResult versionResult;
    /** Login by SMS code: the number typed last, and the number and time of the last code sent. */
    public String inputPhoneNumber;
    public String lastRandomCodeCaller;
    public long lastRandomCodeTime;
    public long smsCodeRequestTime;
    /** The style of the import popup shown last (1 to 3), so a random one differs from it. */
    public int lastPopWindowStyle;
    private String packageName;
    private String daemonProcessName;
    private String floatingProcessName;

    /**
     * Rewrites a request URL through the free-flow helper; this is how the object serves as a
     * PathResolver.
     */
    @Override
    public String resolve(Context ctx, String url) {
        return FreeFlowHelper.rewriteFreeFlowHost(ctx, url);
    }

    @Override
    public String getAppId() {
        return CommonParamsInjector.getAppKey();
    }

    @Override
    public String getChannelId() {
        return CommonParamsInjector.getChannelName();
    }

    @Override
    public String getProductId() {
        return "003";
    }

    @Override
    public String getAn() {
        return CommonParamsInjector.getAppCode();
    }

    @Override
    public String getBaseUrl() {
        return "http://client.service.example/";
    }

    /**
     * Login is offered only when isCanSetColRing is false.
     */
    @Override
    public boolean supportLogin() {
        return !AppConfig.getInstance(this).isCanSetColRing();
    }

    @Override
    public void loginImpl(Context context) {
        // Builds a phone login presenter around a titled caller-input dialog; a success needs no
        // action here, and a failure shows a toast only for type 1, preferring the server message
        // and falling back to the login_failed string when that is blank.
        final LoginContract.LoginPresenter presenter = new PhoneLoginPresenter(context, new InputCallerDialog(context, "登录"), new LoginContract.LoginResultListener() {

            @Override
            public void onLoginSuccess(int type) {

            }

            @Override
            public void onLoginFailed(int type, String message) {
                //非自己平台登录不提示错误信息
                if (type == 1) {
                    if (StringUtils.isNotBlank(message)) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_LONG).show();

                    }
                }
            }
        });
        // Login mode 1 and the stat info are set before onRefresh is called, so the presenter
        // already holds them.
        presenter.setLoginMode(1);
        presenter.onStatInfo(new StatInfo("来电秀", "", "来电秀", "", "", "", 0));
        presenter.onRefresh();

    }

    public void setPendingStart(boolean pendingStart) {
        this.pendingStart = pendingStart;
    }

    public static synchronized MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    public MyApplication() {
        super();
        // Registers the platform-created object as the instance that getInstance hands out.
        instance = this;
    }

    @Override
    protected DaemonConfigurations b() {
        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                packageName+":kybg_service",
                CallShowService2.class.getCanonicalName(),
                Receiver1.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                packageName+":process2",
                Service2.class.getCanonicalName(),
                Receiver2.class.getCanonicalName());
        DaemonCallbacks callbacks = new DaemonCallbacks();
        return new DaemonConfigurations(configuration1, configuration2, callbacks);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The process names are derived first because the branch at the end of onCreate compares
        // the current process name with them.
        packageName=this.getPackageName();
        daemonProcessName=packageName+":kybg_service";
        floatingProcessName=packageName+":floating";
        com.iflytek.AppConfig.loadChannelConfig(this);
        // The root of all storage paths is the external storage directory plus the folder_base_dir
        // string, ending in a separator.
        StoragePaths.getInstance().setRootDir(
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + getString(R.string.folder_base_dir) +  File.separator);
        AppConfig.init(this);
        HttpCancelHelper.init(this);
        ImageLoader.init(this, this);
        // Binding starts here, but the service only arrives later in onServiceConnected, so
        // playerService is still null for the rest of onCreate.
        bindPlayerService();
        CacheManager.init(this);
        CacheForEverHelper.init(this);
        ApnConfigParser.getInstance().loadApnConfig(this);
        SessionManager.getInstance().init(getApplicationContext(), true);
        //异步加载配置
        loadConfigAsync();
        // The pool shares this handler, and REFRESHFLAG then queues a foreground check on it.
        requestPool = new BackgroundRequestPool(handler);
        handler.sendEmptyMessage(REFRESHFLAG);
        BackgroundMusicHelper.getInstance().init();

        if(!AppConfig.getInstance(this).isGn()){
            EventStatHelper.ensureInstance();
            StatEventReporter.resetSequence();
        }


        noWifiTipShown = false;
        // 检查升级软件是否安装
        checkGioneeUpgrade();
        String processName = ProcessUtil.getCurrentProcessName();
        System.currentTimeMillis();

        DaemonManager.getInstance().start(this);

        // Every process of this application runs onCreate; the call-show API gets mode 1 in the
        // main process, 3 in the floating process and 0 in all others, and only the main process
        // restores the saved caller.
        if (packageName.equalsIgnoreCase(processName)) {
            PhoneShowAPI.init(getApplicationContext(), 1, this);
            SystemManager.getInstance().init(this);
            ConfigInfo config = SessionManager.getInstance().getConfigInfo();
            // Reads the config right after SessionManager.init; the asynchronous load started
            // above may not have finished yet.
            if (StringUtils.isNotBlank(config.getCaller())) {
                PhoneShowAPI.setCaller(config.getCaller(), getApplicationContext());
            }
        } else if(floatingProcessName.equalsIgnoreCase(processName)){
            PhoneShowAPI.init(getApplicationContext(), 3, this);

        }else if(daemonProcessName.equalsIgnoreCase(processName)){
            //守护进程初始化统计
            StatDeviceInfo statDeviceInfo = new StatDeviceInfo();
            statDeviceInfo.init(this);
            StatConfig.getInstance().init(this, SIDManager.getSID(this), AppInfo.getInstance().getVersionName(),CommonParamsInjector.getChannelName(),true,statDeviceInfo);

            PhoneShowAPI.init(getApplicationContext(), 0, this);
        } else {
            PhoneShowAPI.init(getApplicationContext(), 0, this);
        }

        CallShowLocalManager.getInstance();

        // Copies two display switches from AppConfig into static fields of PhoneShowAPI.
        PhoneShowAPI.usercenter_Thumb = AppConfig.getInstance(this).isPhoneShowUserCenterThumb();
        PhoneShowAPI.detail_slide = AppConfig.getInstance(this).isPhoneShowDetailSlide();
    }

    /**
     * @param colResResult
     *            the colResResult to set
     */
    public void setColResResult(QueryColResResult colResResult) {
        this.colResResult = colResResult;
    }

    /**
     * 异步线程加载个性信息
     */
    public void loadConfigAsync() {
        // Runs off the calling thread: loads the config, installs it in the session, saves it back
        // and, when it has a caller, restores that caller's stored ring option result. Parse and
        // read failures are only logged, and the session config stays as it was.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ConfigInfo config = ConfigInfo.load(MyApplication.this);
                    SessionManager.getInstance().setConfigInfo(config, false);
                    ConfigInfo.save(MyApplication.this, config);
                    if(config.hasCaller()) {
                        RingStatusCache.getInstance().setOptInfo(config.getCaller(),
                                RingOptStore.loadOptResult(config.getCaller()), false);
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    AppLog.logError("RingDiy","本地cofig解析xml失败");
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLog.logError("RingDiy","本地config文件读取失败");
                }

            }
        });
    }

    public void cleanTempFiles() {
        // Deletes only files ending in .temp that sit directly inside the ring directory;
        // subdirectories and .tmp files are left alone, unlike in cleanDownloadCache.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String path = StoragePaths.getInstance().getRingDir();
                File root = new File(path);
                if (!root.isDirectory()) {
                    return;
                }
                File[] files = root.listFiles();
                if (null != files && files.length > 0) {
                    for (File file : files) {
                        if (file.getAbsolutePath().endsWith(".temp")) {
                            file.delete();
                        }
                    }
                }
            }
        });
    }

    /**
     * 清理下载目录中的临时文件
     */
    public void cleanDownloadCache() {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String path = StoragePaths.getInstance().getRingDir();
                if (path != null) {
                    File root = new File(path);
                    // Walks the ring directory recursively but keeps the directory itself, since
                    // processSelf is false at the top.
                    deleteTempFiles(root, false);
                }
            }
        });
    }

    /**
     * Deletes files ending in .tmp or .temp; with processSelf true, a directory is also deleted
     * after its contents. File.delete fails on a non-empty directory, so a subdirectory holding
     * ring.tmp and song.mp3 loses ring.tmp but stays, along with song.mp3.
     */
    private void deleteTempFiles(File root, boolean processSelf) {
        if (null == root) {
            return;
        }
        if (!root.exists()) {
            return;
        }
        if (root.isDirectory()) {
            File[] files = root.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    deleteTempFiles(file, true);
                }
            }
            if (processSelf) {
                root.delete();
            }
        } else {
            String path = root.getAbsolutePath();
            if (path.endsWith(".tmp") || path.endsWith(".temp")) {
                root.delete();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {

        // Stops background requests before unbinding the player, then releases the HTTP cancel
        // state and flushes the cache.
        requestPool.shutdown();
        unbindPlayerService();
        HttpCancelHelper.release();
        CacheManager.flush();
        super.onTerminate();
    }

    /**
     * startService comes before bindService so the player keeps running after an unbind;
     * serviceBound records whether bindService succeeded, so a failed bind is retried on the next
     * call.
     */
    private void bindPlayerService() {
        if (!serviceBound) {
            Intent intent = new Intent(this, PlayerService.class);
            startService(intent);
            serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinding also stops the service, since bindPlayerService started it explicitly.
     */
    private void unbindPlayerService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            final Intent intent = new Intent(this, PlayerService.class);
            stopService(intent);
        }
    }

    /**
     * A null player triggers a full unbind and rebind; because the binding completes later, this
     * call still returns null in that case, and callers must check for it.
     */
    public PlayerService getPlayerService() {

        if (playerService == null) {
            unbindPlayerService();
            bindPlayerService();
        }

        return playerService;
    }

    /**
     * Reads the field directly, without rebinding, so it returns null while the player is not
     * bound.
     */
    public static PlayerService getPlayer() {
        PlayerService service = getInstance().playerService;
        return service;
    }

    /**
     * Created and configured on the first call, then reused; the values passed are 4,194,304,
     * JPEG, 100 and 204,800. The pixel config is RGB_565 only when available memory is at most
     * 419,430,400 bytes and the system also flags low memory; for example, 300 MiB free without
     * the flag still gives ARGB_8888.
     */
    public edu.mit.mobile.android.imagecache.c getImageCache() {
        if (imageCache == null) {
            imageCache = edu.mit.mobile.android.imagecache.c.a(MyApplication.this);
            imageCache.b(4 * 1024 * 1024);
            imageCache.a(Bitmap.CompressFormat.JPEG);
            imageCache.a(100);
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            if (info.availMem <= 400 * 1024 * 1024 && info.lowMemory) {
                imageCache.a(Bitmap.Config.RGB_565);
            } else {
                imageCache.a(Bitmap.Config.ARGB_8888);
            }
            imageCache.a(new ImageDrawableFactory());
            imageCache.c(200 * 1024);
        }
        return imageCache;
    }

    /**
     * Measures once with the first activity given and caches the result; later calls ignore their
     * argument until updateScreenSize replaces the value, and getLocationInfo returns null before
     * either is called.
     */
    public ScreenInfoHolder.Size getScreenSize(Activity activity) {
        if (locationInfo == null) {
            locationInfo = ScreenInfoHolder.getScreenSize(activity);
        }
        return locationInfo;
    }

    public ScreenInfoHolder.Size getLocationInfo() {
        return locationInfo;
    }

    public void updateScreenSize(Activity activity) {
        locationInfo = ScreenInfoHolder.getScreenSize(activity);
    }

    /**
     * Recreates the pool if none exists, with the same handler onCreate uses.
     */
    public BackgroundRequestPool getRequestPool() {
        if (requestPool == null) {
            requestPool = new BackgroundRequestPool(handler);
        }
        return requestPool;
    }

    public void setSessionId(String session) {
        this.sessionId = session;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * Keeps the value in memory and at once persists it under the current user id.
     */
    public void setCount(int count) {
        this.count = count;
        ConfigInfo info = SessionManager.getInstance().getConfigInfo();
        CacheForEverHelper.saveCount(info.getUserId(), count);
    }

    /**
     * Loads the stored count on first use, while the field is still -1, then increments and
     * persists it; for example, a stored 5 becomes 6 both in memory and on disk.
     */
    public void incrementCount() {
        ConfigInfo info = SessionManager.getInstance().getConfigInfo();
        String userId = info.getUserId();
        if (this.count == -1) {
            this.count = CacheForEverHelper.loadCount(userId);
        }
        this.count++;
        CacheForEverHelper.saveCount(userId, this.count);
    }

    public void setRingIndex(int ringIndex) {
        this.ringIndex = ringIndex;
        ConfigInfo info = SessionManager.getInstance().getConfigInfo();
        CacheForEverHelper.saveRingIndex(info.getUserId(), ringIndex);
    }

    public void setRefreshFlag() {
        this.refreshRequested = true;
    }

    public void setPendingCheck(boolean pendingCheck) {
        this.pendingCheck = pendingCheck;
    }

    public void setRecordRate(int rate) {
        // commit writes synchronously, so the value is on disk before this returns; it is kept
        // under the key rate in its own preferences file.
        this.recordRate = rate;
        SharedPreferences sp = getSharedPreferences("com.iflytek.ui.recrate",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("rate", rate);
        editor.commit();
    }

    public void updateRate(int rate) {

    }

    /**
     * Shows the mobile-data playback tip at most once: it is skipped on Wi-Fi, when the network
     * type is blank or when not connected; otherwise the toast is posted to the handler, which
     * also sets the shown flag.
     */
    public void notifyNoWifi() {
        if (noWifiTipShown) {
            return;
        }
        final String network = NetworkUtil.getNetworkType(this);
        if ("wifi".equalsIgnoreCase(network)) {
            // 无线网络，我们不提示
            return;
        }
        if (StringUtils.isBlank(network)) {
            // 无网络，这个状态不明，跳过
            return;
        }
        if (!NetworkStateMonitor.getInstance(this).isConnected()) {
            return;
        }
        handler.sendEmptyMessage(NO_WIFI_TIP);
    }

    /**
     * Returns the cached MAC address key, writing it back to disk every tenth call.
     * 
     * @return the key, or null if it does not start with a letter or digit
     */
    public String getSessionKey() {
        if (macAddr == null) {
            macAddr = CacheForEverHelper.loadMacAddr();
        }
        // The counter rises on every call, but it is reset, and the disk copy rewritten, only on
        // the tenth call while a key is already held.
        macAddrAccessCount++;
        if (macAddr == null) {
            // With no cached key, the MAC address is read and stored.
            macAddr = MacAddressUtil.getMacAddress(this);
            CacheForEverHelper.saveMacAddr(macAddr);
        } else {
            // refresh disk.
            if (macAddrAccessCount == 10) {
                macAddrAccessCount = 0;
                CacheForEverHelper.saveMacAddr(macAddr);
            }
        }
        // Only the first character is tested, and the field keeps its value either way; for
        // example, a key starting with a colon yields null on every call, while one starting with
        // a digit is returned as it is. A blank key is returned unchanged.
        if(StringUtils.isNotBlank(macAddr)){
            String firstCharStr = macAddr.substring(0, 1);
            Pattern pattern = Pattern.compile("[a-zA-Z0-9]");
            boolean containsAlpha = pattern.matcher(firstCharStr).find();
            if(!containsAlpha){
                return null;
            }
        }
        return macAddr;
    }

    public void clearActivities() {
        if (this.activities != null) {
            this.activities.clear();
        }
    }

    public void addActivity(Activity activity) {
        if (this.activities == null) {
            this.activities = new LinkedList<Activity>();
        }
        this.activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        if (this.activities != null) {
            this.activities.remove(activity);
        }
    }

    /**
     * Calls finish on each tracked activity but leaves the list as it is; clearActivities empties
     * it.
     */
    public void finishActivities() {
        if (activities != null && !activities.isEmpty()) {
            for (Activity activity : activities) {
                activity.finish();
            }
        }
    }

    /**
     * 刷新前台运行标志
     */
    private final int REFRESHFLAG = 0x02;
    /**
     * 结束进程
     */
    public static final int NEEDFINISH = 0x01;
    /**
     * 将免打扰设置交给播放服务
     */
    public static final int SETNODISTURBINFO = 0x03;
    /**
     * 
     * 将免打扰信息写到文件
     */
    public static final int WRITE_NODISTURB = 0x04;
    /**
     * Codes 0 to 6 stay below 11, so they never collide with the page-timeout codes 11 to 100
     * handled by the default branch.
     */
    public static final int WRITE_PRAISE_WORK = 0x05;
    public static final int NO_WIFI_TIP = 0x06;
    /**
     * 收到红包通知
     */
    public static final int RECV_MONEY_TOAST = 0x00;

    private void refreshFlag() {
        // Runs on the handler thread once onCreate has queued REFRESHFLAG; isStarted returns the
        // value recorded then.
        started = ActivityHelper.isForeground();
    }

    public boolean isStarted() {
        return this.started;
    }

    public void addNotificationId(int notificationId) {
        if (this.notificationIds == null) {
            this.notificationIds = new ArrayList<Integer>();
        }
        this.notificationIds.add(notificationId);
    }

    /**
     * Cancels every recorded id but keeps the list, so a later call cancels the same ids again;
     * any exception is printed and ignored.
     */
    public void cancelNotifications() {
        try {
            if (notificationIds != null && !notificationIds.isEmpty()) {
                NotificationManager manager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                for (Integer id : notificationIds) {
                    manager.cancel(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRingDetailEvent(RingDetailEvent ringDetailEvent) {
        this.ringDetailEvent = ringDetailEvent;

    }

    public void initNoDisturb() {

        // Loads the white list on the cache helper's asynchronous runner, falling back to the same
        // default as getNoDisturb, then posts SETNODISTURBINFO so that the player receives it and
        // the SMS observer is registered on the handler thread.
        CacheForEverHelper.runAsync(new Runnable() {
            @Override
            public void run() {
                noDisturb = CacheForEverHelper.loadNoDisturbWhiteList();
                if (noDisturb == null) {
                    noDisturb = new PhoneNoDisturb(null, 23, 0, 7, 0);
                }
                handler.sendEmptyMessage(SETNODISTURBINFO);
            }
        });
    }

    public PhoneNoDisturb getNoDisturb() {
        // Creates the default only when nothing has been loaded; initNoDisturb may replace it
        // later.
        if (noDisturb == null) {
            noDisturb = new PhoneNoDisturb(null, 23, 0, 7, 0);
        }
        return noDisturb;
    }

    public void registerSmsObserver() {
        if (!smsObserverRegistered) {
            if (smsObserver == null) {
                smsObserver = new SmsObserver(new Handler(), MyApplication.getInstance());
            }
            getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
            smsObserverRegistered = true;
        }

    }

    public void setSoundFile(CheapMP3 soundFile) {
        this.soundFile = soundFile;
    }

    public CheapSoundFile getSoundFile() {
        return soundFile;
    }

    public void releaseSoundFile() {
        // Calls clear on the sound file before dropping it, and does nothing when none is set.
        if (soundFile != null) {
            soundFile.clear();
            soundFile = null;
        }
    }

    public void setConfigsResult(QueryConfigsResult configsResult) {
        this.configsResult = configsResult;
    }

    public QueryConfigsResult getConfigs() {
        // Loads the cached server configs once, falls back to an empty result and fills a blank
        // invalid-ring tip from resources, so every caller gets a non-null result with that tip
        // set.
        loadCachedConfigs();
        if (configsResult == null) {
            configsResult = new QueryConfigsResult();
        }
        if (StringUtils.isBlank(configsResult.mInvalidRingTip)) {
            configsResult.mInvalidRingTip = getString(R.string.invalid_ring_tip);
        }
        return configsResult;
    }

    public QueryImportResult getImportResult() {
        // Unlike getConfigs, this reloads from the cache on every call and replaces the field; a
        // new empty result is returned when nothing is stored.
        importResult = CacheForEverHelper.loadImportConfigs();
        if (importResult == null) {
            importResult = new QueryImportResult();
        }
        return importResult;
    }

    private void loadCachedConfigs() {
        if (configsResult == null) {
            configsResult = CacheForEverHelper.loadServerConfigs();
        }
    }

    public void refreshConfigs() {
        // Replaces configsResult on the cache helper's asynchronous runner, with null if nothing
        // is cached; getConfigs then reloads or rebuilds it.
        CacheForEverHelper.runAsync(loadConfigsRunnable);

    }

    private Runnable loadConfigsRunnable = new Runnable() {

        @Override
        public void run() {
            configsResult = CacheForEverHelper.loadServerConfigs();
        }
    };

    private boolean gioneeInstalled = true;

    /**
     * The upgrade package is looked up by name only under the isGn configuration; the flag starts
     * true and stays true otherwise.
     */
    private void checkGioneeUpgrade() {
        PackageManager pManager = getPackageManager();
        if (pManager != null) {
            if(AppConfig.getInstance(this).isGn()) {
                try {
                    pManager.getApplicationInfo("com.gionee.appupgrade",
                            PackageManager.GET_ACTIVITIES);
                    // 发现更新软件
                    gioneeInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                    // 未安装
                    gioneeInstalled = false;
                }
            }
        }
    }

    public void setDrawable(Drawable drawable) {
        // A null drawable is only logged and leaves the stored one in place.
        if (drawable != null) {
            this.drawable = drawable;
            AppLog.logError("dev01","set不为空");
        }else{
            AppLog.logError("dev01","set为空");
        }

    }


    /**
     * Coins a request earned; the toast is shown on the main thread.
     */
    public void addMoney(int money) {
        handler.obtainMessage(RECV_MONEY_TOAST, money, 0).sendToTarget();
    }

    public void setLiked(boolean liked) {
        this.flagB = liked;
    }

    public void setDisliked(boolean disliked) {
        this.flagC = disliked;
    }

    public void notifyLikeChanged(boolean liked) {
        // Sets the two flags to opposite values.
        setLiked(liked);
        setDisliked(!liked);
    }

    public void setRingStatusResult(QueryUserRingStatusResultV5 ringStatusResult) {
        this.ringStatusResult = ringStatusResult;
    }

    public String getAccountKey() {

        return this.accountKey;
    }

    public View getRootView() {
        return this.rootView;
    }

    public CheckVersionResult getVersionResult(){
        return this.versionResult;
    }

    public void setVersionResult(CheckVersionResult versionResult){
        this.versionResult=versionResult;
    }


    /**
     * Listener handed to the daemon configuration; all three of its callbacks are empty.
     */
    class DaemonCallbacks implements DaemonConfigurations.DaemonListener {
        @Override
        public void onPersistentStart(Context context) {

        }

        @Override
        public void onDaemonAssistantStart(Context context) {
        }

        @Override
        public void onWatchDaemonDead() {
        }
    }
}
