/*
 * Runs the app's background network work. A broadcast action given to handleBroadcast is matched
 * on an AsyncExecutor worker and starts the matching query. Answers come back on two listener
 * paths: onVolleyResponse for requests built through RequestBridge, and onHttpRequestCompleted or
 * onHttpRequestError for dispatcher requests, which hop onto mainHandler first. Handlers store
 * what arrives in CacheForEverHelper, MyApplication, ConfigInfo or RingStatusCache, or schedule
 * another attempt through a Timer, a Handler or an AlarmManager alarm. The in-flight request
 * fields, retry counters and timers are shared by all paths. release cancels them and stops the
 * Volley queue.
 */
package com.iflytek.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import activity.iflytek.com.commonlib.util.AsyncExecutor;
import com.android.volley.RequestQueue;
import com.iflytek.AppConfig;
import com.iflytek.business.contract.OptQueryContract;
import com.iflytek.business.model.DataRequestHelper;
import com.iflytek.business.model.RingStatusCache;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.http.HttpCancelHelper;
import com.iflytek.http.MultiFileDownloader;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.VolleyRetryHelper;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsRequest;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.http.protocol.queryimports.AppImport;
import com.iflytek.http.protocol.queryimports.QueryImportRequest;
import com.iflytek.http.protocol.queryimports.QueryImportResult;
import com.iflytek.http.protocol.queryrecordexamples.QueryRecordExamplesRequest;
import com.iflytek.http.protocol.queryrecordexamples.QueryRecordExamplesResult;
import com.iflytek.http.protocol.queryringreslist.QueryRingResListResult;
import com.iflytek.http.protocol.queryringreslist.QueryRingResPageProtocol;
import com.iflytek.http.protocol.querysplashimages.QuerySplashImagesProtocol;
import com.iflytek.http.protocol.querysplashimages.QuerySplashImagesResult;
import com.iflytek.http.protocol.queryuserinfo.QueryUserInfoRequest;
import com.iflytek.http.protocol.queryuserinfo.QueryUserInfoResult;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusRequest;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.http.protocol.queryvoicemodel.QueryVoiceModelRequest;
import com.iflytek.http.protocol.queryvoicemodel.QueryVoiceModelResult;
import com.iflytek.http.protocol.revbs.QueryRevbsRequest;
import com.iflytek.http.protocol.revbs.QueryRevbsResult;
import com.iflytek.http.protocol.saveuseradvices.SaveUserAdviceRequest;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;
import com.iflytek.http.protocol.update.CheckVersionResult;
import com.iflytek.http.protocol.update.UpdateRequest;
import com.iflytek.http.protocol.updateuserdownloadringstatus.UpdateUserDownloadRingStatusRequest;
import com.iflytek.http.protocol.updateuserdownloadringstatus.UpdateUserDownloadRingStatusResult;
import com.iflytek.push.PushManager;
import com.iflytek.ui.create.VoiceChangeAdapter;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.ui.helper.DownloadTaskQueue;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.ui.helper.SplashImageManager;
import com.iflytek.upgrade.AppUpdateManager;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.IdGenerator;
import com.iflytek.utility.ImageLoader;
import com.iflytek.utility.NetworkUtils;
import com.iflytek.utility.SafeParser;
import com.iflytek.voiceshow.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Both listener interfaces report to this one instance and are routed by integer request id, so a
 * new request type needs a case in the callback its sender reports to, or its answer is dropped.
 */
public class BackgroundRequestManager implements HttpRequestListener, RequestBridge.RequestCallback
{

    /**
     * Used for strings, toasts, broadcasts, Wi-Fi checks, alarm intents and the Volley queue. It
     * is never cleared, so callbacks that arrive after release still use it.
     */
    private Context context;


    /**
     * The manager is held only weakly, so queued messages do not keep it reachable. A message's
     * what value is read as a request id and handed to handleRetryTask.
     */
    public static class WeakHandler extends Handler
    {

        private WeakReference<BackgroundRequestManager> weakManager;

        public WeakHandler(BackgroundRequestManager kuringallHttpRequestManager)
        {
            weakManager = new WeakReference<BackgroundRequestManager>(kuringallHttpRequestManager);
        }

        @Override
        public final void handleMessage(Message message)
        {
            super.handleMessage(message);
            BackgroundRequestManager kuringbghttprequestmanager = (BackgroundRequestManager)weakManager.get();
            // If the manager has already been collected, the message is dropped without any other
            // effect.
            if (kuringbghttprequestmanager != null)
            {
                kuringbghttprequestmanager.handleRetryTask(message.what);
            }
        }
    }


    /**
     * Sent as the IMSI field of the user-info request. queryUserInfo only logs when this is null
     * and still sends.
     */
    protected String clientId;
    protected String clientKey;
    /**
     * Holds the one-shot RTC_WAKEUP alarm that schedulePushAccount sets and cancelPushAlarm
     * removes.
     */
    protected AlarmManager alarmManager;
    private WeakHandler weakHandler;
    /**
     * Built in the constructor and used only for the import and revbs queries. release stops it
     * and sets it to null; queryImportConfigs and queryRevbs build a new one when they find null.
     */
    private RequestQueue requestQueue;
    /**
     * Non-null while a user-info query is outstanding. It is cleared when a result arrives, in
     * cancelPendingRequests, and after the final failed attempt.
     */
    private AbstractHttpRequest userInfoRequest;
    private AbstractHttpRequest splashRequest;
    private AbstractHttpRequest ringResListRequest;
    private AbstractHttpRequest downloadStatusRequest;
    private AbstractHttpRequest pushRequest;
    /**
     * mainHandler, downloadHandler and delayHandler use the no-argument Handler constructor, so
     * they all post to the looper of the thread that built the manager. That thread must have a
     * Looper, or construction throws.
     */
    private Handler mainHandler;
    private Handler downloadHandler;
    private Handler delayHandler;
    private MultiFileDownloader imageDownloader;
    private int delaySeconds;
    /**
     * Starts as "login" and is replaced by the "loginorbind" extra of the query_user_info
     * broadcast. Only "bind_force", in any letter case, changes the request; a missing extra gives
     * null and the plain query is sent.
     */
    private String loginType;
    /**
     * The caller number the last ring-status query was sent for. handleUserRingStatus compares it
     * with the current caller to decide whether the answer is still current.
     */
    private String pendingCaller;
    /**
     * Static, so it is shared by every instance. showFreeTips sets it back to null 3 s after it is
     * shown.
     */
    public static FreeTips freeTips;
    /**
     * Counts user-info sends since the last app-enter schedule. handleLoginFailure stops retrying
     * once it reaches 5.
     */
    private int retryCount;
    private PendingIntent pushPendingIntent;
    private AbstractHttpRequest voiceModelRequest;
    private edu.mit.mobile.android.imagecache.c imageCache;
    private VolleyRetryHelper userRingStatusRequest;
    /**
     * One-shot timer for a delayed user-info query. Each schedule replaces it, after
     * cancelPendingRequests has cancelled the previous one.
     */
    private Timer timer;
    private TimerTask timerTask;
    private Thread cacheCleanThread;
    /**
     * Counts import-config sends over the life of this instance and is never reset. After five
     * sends, successful or not, queryImportConfigs sends nothing more.
     */
    private int importQueryCount;

    public BackgroundRequestManager(Context context, String clientId, String clientKey, AlarmManager alarmManager)
    {
        delayHandler = new Handler();
        weakHandler = new WeakHandler(this);
        userInfoRequest = null;
        loginType = "login";
        retryCount = 0;
        mainHandler = new Handler();
        imageDownloader = null;
        downloadHandler = new Handler();
        delaySeconds = 60;
        pendingCaller = null;
        importQueryCount = 0;
        this.context = context;
        this.clientId = clientId;
        this.clientKey = clientKey;
        this.alarmManager = alarmManager;
        // Volley.newRequestQueue starts its dispatchers at once, so the queue is live before any
        // query is added.
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
    }

    // 处理Volley请求的响应
    @Override
    public void onVolleyResponse(BaseResult result, int requestId, boolean error)
    {
        // On error or a null result, the config, revbs and update cases do nothing. The
        // ring-status case passes null on, which handleUserRingStatus ignores. The import case
        // sends the query again, bounded by importQueryCount, so a failing server sees at most
        // five attempts in total.
        switch (requestId) {
            case 245:
                if (!error && result != null) {
                    handleServerConfigs((QueryConfigsResult) result);
                }
                break;
            case 249:
                if (!error && result != null && result.requestSuccess()) {
                    QueryRevbsResult revbsResult = (QueryRevbsResult) result;
                    // Only a non-empty list replaces the cached one, so an empty answer keeps the
                    // previous data.
                    if (revbsResult != null && revbsResult.size() > 0) {
                        CacheForEverHelper.saveRevbs(revbsResult);
                    }
                }
                break;
            case 234:
                QueryUserRingStatusResultV5 ringStatusResult = null;
                if (!error && result != null) {
                    ringStatusResult = (QueryUserRingStatusResultV5) result;
                }
                handleUserRingStatus(ringStatusResult);
                break;
            case 315:// 导入页数据
                if (!error && result != null) {
                    handleImportConfigs((QueryImportResult) result);
                } else {
                    queryImportConfigs();
                }
                break;
            case 106:// 更新检查
                if (!error && result != null) {
                    handleUpdateResult(result);
                }
                break;
        }
    }

    private void requestUpdateInfo() {
        // Sent through RequestBridge, so the answer is expected in onVolleyResponse, under the
        // update-check case that calls handleUpdateResult.
        RequestBridge.createRequest(new UpdateRequest(AppConfig.productId), this).send();
    }

    private void handleUpdateResult(BaseResult mResult) {
        if (mResult.requestSuccess()) {
            CheckVersionResult versionResult = (CheckVersionResult) mResult;
            // Only needUpdate values 1 and 2 store the result and send the update broadcast. For
            // example "2" stores and broadcasts, while "0" or any other parsed value leaves
            // everything unchanged.
            int mNeedUpdate = SafeParser.parseInt(versionResult.getNeedUpdate());
            switch (mNeedUpdate) {
                case 1:
                case 2:
                    MyApplication.getInstance().setVersionResult(versionResult);
                    if (context != null) {
                        Intent intent = new Intent(AppUpdateManager.UPDATE_BROADCAST_ACTION);
                        context.sendBroadcast(intent);
                    }
                    break;
            }
        }
    }

    @Override
    public void onHttpRequestCompleted(final BaseResult result, final int requestCode)
    {
        // The switch runs on mainHandler's thread, so handlers read and write fields on the same
        // thread as the delayed queries. Each cast assumes the request code carries its matching
        // result type; codes not listed are ignored.
        mainHandler.post(new Runnable()
        {

            public void run()
            {
                switch (requestCode)
                {


                case 118:
                    handleUserInfo((QueryUserInfoResult)result);
                    break;

                case 120:
                    handleRingResList((QueryRingResListResult)result);
                    break;

                case 167:
                    handleDownloadStatusResult((UpdateUserDownloadRingStatusResult)result);
                    break;

                case 172:
                    handlePushAccountResult(result);
                    break;

                case 142:
                    handleVoiceModelQuery(result);
                    break;

                case 143:
                    handleSplashImagesResult((QuerySplashImagesResult)result);
                    break;

                case 150:// 录音示例
                    handleRecordExamples((QueryRecordExamplesResult ) result);
                    break;

                }
            }
        });
    }

    @Override
    public void onHttpRequestError(int errorCode, final int requestCode, final String errorMessage)
    {
        // Failures follow their own paths. A user-info failure enters the retry rule; a
        // push-account failure reschedules in 120 s; a voice-model failure does nothing; a splash
        // failure falls back to images already known to SplashImageManager; any other code is
        // ignored.
        mainHandler.post(new Runnable()
        {

            public void run()
            {
                switch (requestCode)
                {
                case 118:
                    handleLoginFailure(context.getString(R.string.network_exception_retry_later), "");
                    break;

                case 172:
                    handlePushAccountResult((BaseResult)null);
                    break;

                case 142:
                    handleVoiceModelQuery(null);
                    break;

                case 143:
                    downloadSplashImages();
                    break;

                }
            }
        });
    }

    /**
     * Only the push-account id acts. It re-arms the alarm with no delay, and only while
     * PushManager reports no bound account.
     */
    private void handleRetryTask(int requestCode)
    {
        switch (requestCode)
        {

        case 172:
            if (!PushManager.isAccountBound(context)) {
                schedulePushAccount(0);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Cancels the two ids held in HttpCancelHelper, the user-info request and its timer, the
     * splash, image, recommend and voice-model work, the ring-status retry and the cache thread,
     * then stops the Volley queue. A later queryImportConfigs or queryRevbs builds a fresh queue.
     */
    public void release()
    {
        HttpCancelHelper.cancelRequests(new Integer[] { Integer.valueOf(241), Integer.valueOf(106) });
        cancelPendingRequests();
        cancelSplashRequest();
        cancelImageDownload();
        cancelRecommendRequest();
        cancelVoiceModelRequest();
        if(userRingStatusRequest != null) {
            userRingStatusRequest.cancel();
            userRingStatusRequest = null;
        }
        if(cacheCleanThread != null) {
            cacheCleanThread.interrupt();
            cacheCleanThread = null;
        }
        if(requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    public void handleBroadcast(final Intent intent, final String action)
    {
        // Matching runs on an AsyncExecutor worker, so most queries are started off the caller's
        // thread. Actions that match no branch are ignored.
        AsyncExecutor.execute(new Runnable() {
            public void run() {

                if ("query_user_info".equals(action)) {
                    // Posted to mainHandler so that loginType and timer change on the same thread
                    // as the callbacks and timer task that read them.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            loginType = intent.getStringExtra("loginorbind");
                            // Waits 5000 ms and resets retryCount, so each app entry gets a fresh
                            // run of five attempts.
                            delayQueryUserInfo(5000);
                        }
                    });
                } else if ("splash".equals(action)) {
                    querySplashImages();
                } else if ("show_freediyring_activity".equals(action)) {
                    showFreeTips();
                } else if ("cancel_freediyring_activity".equals(action)) {
                    removeDelayedCallbacks();
                } else if ("start_update_friends_dynamic".equals(action)) {
                    ConfigInfo configinfo = (ConfigInfo) intent.getSerializableExtra("config");
                } else if ("cancel_update_friends_dynamic".equals(action)) {
                } else if ("query_bli_status".equals(action)) {
                    queryUserRingStatus();
                } else if ("query_recommend_ringres".equals(action)) {
                    queryRecommendRingRes();
                } else if ("query_user_download_status".equals(action)) {
                    queryDownloadStatus();
                } else if ("cancel_user_download_status".equals(action)) {
                    cancelDownloadStatus();
                } else if ("update_user_download_status".equals(action)) {
                    updateDownloadStatus();
                } else if ("update_baidu_push_account".equals(action)) {
                    // The push account update is sent through an alarm 30 s from now rather than
                    // directly.
                    schedulePushAccount(30);
                } else if ("init_migu_sdk".equals(action)) {
                    initMiguSdk();
                } else if ("voice_model".equals(action)) {
                    queryVoiceModel();
                } else if ("freesend_themes".equals(action)) {
                } else if ("query_server_configs".equals(action)) {
                    // Both server-side config lists are requested together; their answers are
                    // handled separately in onVolleyResponse.
                    queryServerConfigs();
                    queryRevbs();
                } else if ("query_ttstemplate".equals(action)) {
                } else if ("record_examples".equals(action)) {
                    queryRecordExamples();
                } else if ("query_import_configs".equals((action))) {
                    queryImportConfigs();
                } else if ("submit_nobiz_usercaller".equals(action)) {
                    submitUserAdvice();
                } else if ("query_opt_info".equals(action)) {
                    queryOperationInfo();
                } else if ("query_update_info".equalsIgnoreCase(action)) {
                    requestUpdateInfo();
                } else if ("method_clean_cache".equalsIgnoreCase(action)) {
                    cleanCacheInBackground();
                }
            }
        });
    }

    private void cleanCacheInBackground() {
        // Each call starts a new thread and overwrites the field, so release can interrupt only
        // the most recent one. Any exception ends the clean-up silently, and later steps are
        // skipped.
        cacheCleanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 清除ImageLoader的缓存
                    ImageLoader.clearCache();
                    // 清理其他图片缓存
                    StoragePaths.deleteRecursively(new File(StoragePaths.getInstance().getAudioCacheDir()));
                } catch (Exception localException) {
                }
            }
        });
        cacheCleanThread.start();
    }

    private void queryOperationInfo()
    {
        ConfigInfo configinfo = SessionManager.getInstance().getConfigInfo();
        // Without a caller number, the whole ring-status cache is cleared. With one, the query is
        // sent with a null callback, so its effect is only whatever DataRequestHelper stores.
        if (configinfo == null || !configinfo.hasCaller())
        {
            RingStatusCache.getInstance().clear();
            AppLog.logError("KuringBgHttpRequestManager", ": 没有手机号，不能查询运营点信息,删除所有缓存");
        } else
        {
            DataRequestHelper.getInstance().queryOptInfo(configinfo.getCaller(), (OptQueryContract.OptInfoCallback) null);
        }
    }

    private void handleLoginFailure(String desc, String returnCode) {
        // Worked example: delayQueryUserInfo resets the count, and the first send makes it 1. Each
        // failure below 5 reschedules after 3 s without a reset. When the fifth send fails, 5 >= 5
        // shows the toast and sends the failure broadcast with the code and description, so there
        // are five attempts in total.
        if(retryCount >= 5) {
            userInfoRequest = null;
            Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent("com.iflytek.ringdiyclient.login.failed");
            intent.putExtra("com.iflytek.ringdiyclient.login.returncode", returnCode);
            intent.putExtra("com.iflytek.ringdiyclient.login.returndesc", desc);
            context.sendBroadcast(intent);
        } else {
            // isAppEnter is false, so the attempt count carries on rather than restarting.
            scheduleQueryUserInfo(3000, false);
        }
    }

    /**
     * A successful answer puts the account and business info into the stored config; a failed
     * one goes through the retry rule of handleLoginFailure.
     */
    private void handleUserInfo(QueryUserInfoResult result) {
        // Cleared first, so a later cancelPendingRequests does not cancel a request that has
        // already finished.
        userInfoRequest = null;
        if (result == null) {
            handleLoginFailure(context.getString(R.string.network_exception_retry_later), "");
        } else if (!result.requestSuccess()) {
            handleLoginFailure(result.getReturnDesc(), result.getReturnCode());
        } else {
            ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
            // Only parts present in the answer overwrite the stored config; missing account or
            // business info keeps its old value.
            if (result.getAccountInfo() != null) {
                configInfo.setAccountInfo(result.getAccountInfo());
            }
            if (result.getUserBussnessInfo() != null) {
                configInfo.setUserBussnessInfo(result.getUserBussnessInfo());
            }
            try {
                // A failed save is only printed. The in-memory config already holds the new
                // values, so the app keeps using them until restart.
                ConfigInfo.save(context, configInfo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void delayQueryUserInfo(int delay) {
        scheduleQueryUserInfo(delay, true);
    }

    private void scheduleQueryUserInfo(int delay, boolean isAppEnter) {
        // Cancelling first keeps at most one user-info query outstanding or scheduled at a time.
        cancelPendingRequests();
        if(isAppEnter) {
            retryCount = 0;
        }
        // A delay of zero or less sends at once on the calling thread, without a timer.
        if(delay <= 0) {
            queryUserInfo();
        } else {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the query is posted back to
                    // mainHandler.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            queryUserInfo();
                            // queryUserInfo has already cancelled and cleared timer through
                            // cancelPendingRequests, so this check normally finds null.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }
                    });
                }
            };
            timer.schedule(timerTask, delay);
        }
    }

    private void queryUserInfo() {
        cancelPendingRequests();
        final ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
        // Without a stored config nothing is sent and retryCount is unchanged, so no failure path
        // runs and no retry is scheduled.
        if(configInfo != null) {
            QueryUserInfoRequest request = new QueryUserInfoRequest();
            if(clientId == null) {
                AppLog.logError("jdoe", "不应该到这里");
            }
            request.setImsi(clientId);
            request.setFreeTrial(context.getString(R.string.support_free_use));
            if("bind_force".equalsIgnoreCase(loginType)) {
                request.setUserId(configInfo.getUserId());
                request.setBindType("2");
            }
            userInfoRequest = RequestDispatcher.sendRequestWithContext(request, this, request.getPostContentWithConfig(context, configInfo), context);
            // Counted after sending, so retryCount equals the number of requests sent since the
            // last reset.
            retryCount++;
        }
    }

    public void cancelPendingRequests() {
        if(userInfoRequest != null) {
            userInfoRequest.cancel();
            userInfoRequest = null;
        }
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void querySplashImages() {
        // Off Wi-Fi, the method returns without a query and without the fallback download of
        // images already known.
        if(!NetworkUtils.isWifi(context)) {
            AppLog.logError("rroe", "当前状态为非WiFi环境，不下载splash背景图片::KuringBgHttpRequestManager>>Line449");
            return;
        }
        QuerySplashImagesProtocol querysplashimagesprotocol = new QuerySplashImagesProtocol();
        splashRequest = RequestDispatcher.sendRequestWithContext(querysplashimagesprotocol, this, querysplashimagesprotocol.getPostContent(), context);
    }

    private void downloadSplashImages() {
        SplashImageManager splashimagemanager = new SplashImageManager(context);

        // Uses the image list SplashImageManager already holds from an earlier successful query;
        // with no stored list nothing is downloaded.
        final List<MultiFileDownloader.FileItem> list = splashimagemanager.getImageItems();
        if(list == null || list.isEmpty()) {
            return;
        }

        resolveImagePaths(list);

        imageDownloader = new MultiFileDownloader(context);
        imageDownloader.setFileList(list);
        downloadHandler.post(new Runnable() {
            public void run() {
                imageDownloader.start();
            }
        });
    }

    private void resolveImagePaths(List<MultiFileDownloader.FileItem> list) {
        if(list == null || list.size() <= 0) {
            return;
        }
        for(MultiFileDownloader.FileItem fileItem: list) {
            if(fileItem != null) {
                // URLs are rewritten in place, so the same FileItem objects handed to the
                // downloader carry the new hosts. Null entries are skipped.
                fileItem.url = FreeFlowHelper.rewriteFreeFlowHost(context, fileItem.url);
            }
        }
    }

    private void cancelSplashRequest() {
        if(splashRequest != null) {
            splashRequest.cancel();
            splashRequest = null;
        }
    }

    private void cancelImageDownload() {
        if(imageDownloader != null) {
            imageDownloader.stop();
            imageDownloader = null;
        }
    }

    private void handleSplashImagesResult(QuerySplashImagesResult querysplashimagesresult) {
        if(querysplashimagesresult != null && querysplashimagesresult.requestSuccess()) {
            SplashImageManager splashimagemanager = new SplashImageManager(context);
            // The answer is saved before the list is read back, so the download uses the new image
            // set. A failed or null answer falls back to the stored set.
            splashimagemanager.saveSplashImages(context, querysplashimagesresult);
            final List<MultiFileDownloader.FileItem> list = splashimagemanager.getImageItems();
            resolveImagePaths(list);
            if(list != null && !list.isEmpty()) {
                downloadHandler.post(new Runnable() {
                    public void run() {
                        imageDownloader = new MultiFileDownloader(context);
                        imageDownloader.setFileList(list);
                        imageDownloader.start();
                    }
                });
            }
        } else {
            downloadSplashImages();
        }
    }

    private void showFreeTips() {
        if(freeTips != null) {
            // Clears every pending delayHandler callback before posting, so repeated calls keep
            // only the newest 3 s reset.
            removeDelayedCallbacks();
            delayHandler.postDelayed(new Runnable() {
                public void run() {
                    freeTips = null;
                }
            }, 3000L);
        }
    }

    private void removeDelayedCallbacks() {
        if(delayHandler != null) {
            // A null token makes removeCallbacksAndMessages drop every runnable and message on
            // delayHandler.
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    private void queryUserRingStatus() {
        ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
        AppLog.logError("jdoe", "正在查询用户业务状态1");
        if(configInfo != null) {
            String caller = configInfo.getCaller();
            AppLog.logError("jdoe", "正在查询用户业务状态2");
            // Both a config and a caller number are needed. pendingCaller is set before sending,
            // so the answer can be matched to the number it was asked for.
            if(caller != null) {
                AppLog.logError("jdoe", "正在查询用户业务状态3");
                pendingCaller = caller;
                QueryUserRingStatusRequest request = new QueryUserRingStatusRequest(caller, "3");
                // Sent with no initial delay. The returned helper is kept so release can cancel
                // it.
                userRingStatusRequest = new VolleyRetryHelper(request, this).execute(0L);
            }
        }
    }

    private void queryRecommendRingRes() {
        // Asks for the first page only, capped at 200 items, for one fixed category and type.
        QueryRingResPageProtocol queryringrespageprotocol = new QueryRingResPageProtocol("0");
        queryringrespageprotocol.setPageSize("200");
        queryringrespageprotocol.setCategoryId("Download2SetDIYRingCategoryID");
        queryringrespageprotocol.setType("1");
        ringResListRequest = RequestDispatcher.sendRequestWithContext(queryringrespageprotocol, this, queryringrespageprotocol.getPostContent(), context);
    }

    private void cancelRecommendRequest() {
        if(ringResListRequest != null) {
            ringResListRequest.cancel();
            ringResListRequest = null;
        }
    }

    private void handleRingResList(QueryRingResListResult queryringreslistresult) {
        // Only a successful, non-empty list is cached, so a failed or empty answer keeps the
        // previous recommendations.
        if(queryringreslistresult != null && queryringreslistresult.requestSuccess() && queryringreslistresult.getRingResListSize() > 0) {
            CacheForEverHelper.saveRecommendRingRes(queryringreslistresult);
        }
    }

    /**
     * The update request is sent 2 s after this call, using a Handler bound to mainHandler's thread.
     */
    private void updateDownloadStatus() {
        // 设置延时，进行状态更新
        Handler handler = new Handler(mainHandler.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The user id is read when the message fires, not when it is scheduled, so a login
                // change within the 2 s is picked up.
                String userId = SessionManager.getInstance().getConfigInfo().getUserId();
                UpdateUserDownloadRingStatusRequest request = new UpdateUserDownloadRingStatusRequest(false, userId);
                downloadStatusRequest = RequestDispatcher.sendRequestWithContext(request, BackgroundRequestManager.this, request.getPostContent(), context);
                super.handleMessage(msg);
            }
        };
        // A new Handler is made on each call, so two calls within 2 s send two requests, and
        // downloadStatusRequest keeps only the last one.
        handler.sendEmptyMessageDelayed(0, 2000L);
    }

    private void queryDownloadStatus() {
        String mUserId = SessionManager.getInstance().getConfigInfo().getUserId();
        // The same request type as updateDownloadStatus, but with the first argument true and sent
        // at once. Both share downloadStatusRequest, so cancelDownloadStatus cancels whichever was
        // sent last.
        UpdateUserDownloadRingStatusRequest request = new UpdateUserDownloadRingStatusRequest(true, mUserId);
        downloadStatusRequest = RequestDispatcher.sendRequestWithContext(request, this, request.getPostContent(), context);
    }

    private void cancelDownloadStatus() {
        if(downloadStatusRequest != null) {
            downloadStatusRequest.cancel();
            downloadStatusRequest = null;
        }
    }

    private void handleDownloadStatusResult(UpdateUserDownloadRingStatusResult updateuserdownloadringstatusresult) {
        if(updateuserdownloadringstatusresult != null && updateuserdownloadringstatusresult.requestSuccess()) {
            // The three counters are copied into MyApplication before the refresh flag is set, so
            // a reader of the flag sees the new values.
            MyApplication.getInstance().setCount(updateuserdownloadringstatusresult.mDownloadTimes);
            MyApplication.getInstance().setRingIndex(updateuserdownloadringstatusresult.mCancelTimes);
            MyApplication.getInstance().setPendingCheck(updateuserdownloadringstatusresult.mIsSetColorRingRecent);
            MyApplication.getInstance().setRefreshFlag();
        }
    }

    private void handleUserRingStatus(QueryUserRingStatusResultV5 ringStatus) {
        if(ringStatus != null && ringStatus.requestSuccess()) {
            // The result reaches MyApplication even when it no longer matches the current caller.
            MyApplication.getInstance().setRingStatusResult(ringStatus);
            ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
            if(configInfo != null && pendingCaller != null) {
                String caller = configInfo.getCaller();
                if(caller != null) {
                    // Worked example: a query goes out for caller A, so pendingCaller is A. If the
                    // stored caller is B when the answer comes back, nothing is cached and a fresh
                    // query is sent for B at once. If it is still A, the answer is cached under A.
                    if(!caller.equals(pendingCaller)) {
                        scheduleQueryUserRingStatus(0);
                    } else {
                        RingStatusCache.getInstance().setRingStatus(pendingCaller, ringStatus);
                    }
                }
            }
        }
    }

    private void scheduleQueryUserRingStatus(int delay) {
        if (delay <= 0) {
            queryUserRingStatus();
        } else {
            Runnable queryTask = new Runnable() {
                public void run() {
                    queryUserRingStatus();
                }
            };
            // The delay is in seconds, so a delay of 5 posts the query 5000 ms later on
            // mainHandler.
            mainHandler.postDelayed(queryTask, delay * 1000);
        }
    }

    private void schedulePushAccount(int delay) {
        // Removes any earlier alarm and in-flight push request first, so only one push update is
        // pending at a time.
        cancelPushAlarm();
        Intent intent = new Intent();
        intent.setAction("update_baidu_push_account");
        pushPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // Delay is in seconds from wall-clock now; 120 sets the alarm 120000 ms ahead. The intent
        // carries the push-account action, which handleBroadcast handles.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (delay * 1000), pushPendingIntent);
    }

    private void cancelPushAlarm() {
        if (pushPendingIntent != null) {
            alarmManager.cancel(pushPendingIntent);
            pushPendingIntent = null;
        }
        if (pushRequest != null) {
            pushRequest.cancel();
            pushRequest = null;
        }
    }

    public void clearState()
    {

    }

    private void handlePushAccountResult(BaseResult result) {
        // On success the account is bound only for a logged-in user. A null or failed result
        // re-arms the alarm for 120 s later.
        if((result != null) && (result.requestSuccess())) {
            ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
            if ((configInfo != null) && (configInfo.isLogin())) {
                PushManager.bindAccount(context, configInfo.getUserId());
            }
        } else {
            schedulePushAccount(120);
        }
    }

    private void initMiguSdk() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
            }
        });
        thread.start();
    }

    private void queryVoiceModel() {
        QueryVoiceModelRequest request = new QueryVoiceModelRequest();
        // Kept in voiceModelRequest so release can cancel it.
        voiceModelRequest = RequestDispatcher.sendRequestWithContext(request, this, request.getPostContent(), context);
    }

    private void cancelVoiceModelRequest() {
        if (voiceModelRequest != null) {
            voiceModelRequest.cancel();
            voiceModelRequest = null;
        }
    }

    private void handleVoiceModelQuery(BaseResult result) {
        if (result != null && result.requestSuccess()) {
            QueryVoiceModelResult qresult = (QueryVoiceModelResult) result;
            // The model list is cached before any download, so it is kept even off Wi-Fi.
            CacheForEverHelper.saveVoiceModel(qresult);
            downloadVoiceModels(qresult);
        }
    }

    private void downloadVoiceModels(QueryVoiceModelResult voiceModelResult) {
        if (!NetworkUtils.isWifi(context)) {
            AppLog.logError("rroe", "当前网络状态为非WiFi环境，不下载声音模板::HomeTabFragmentActivity>>line575");
        } else {
            if (voiceModelResult != null && (voiceModelResult == null || voiceModelResult.getRoleCount() != 0)) {
                List<QueryVoiceModelResult.VoiceModelRole> list = voiceModelResult.getRoleList();

                for (int i = 0; i < list.size(); i++) {
                    QueryVoiceModelResult.VoiceModelRole eachItemData = (QueryVoiceModelResult.VoiceModelRole) (VoiceChangeAdapter.VoiceChangeDataInterface) list.get(i);
                    List<QueryVoiceModelResult.VoiceModelItem> models = eachItemData.mParams;
                    handleVoiceModelItems(models);
                }

                // Walks the model items of every role first. The background thread is started only
                // when DownloadTaskQueue then holds pending tasks.
                if (DownloadTaskQueue.getInstance().getPendingCount() > 0) {
                    KuRingManagerService.startBackgroundThread();
                }
            }
        }
    }

    private void handleVoiceModelItems(List<QueryVoiceModelResult.VoiceModelItem> list) {
    }


    private void queryServerConfigs() {
        // Goes through RequestBridge, so its answer arrives in onVolleyResponse and is cached only
        // on success.
        RequestBridge.createRequest(new QueryConfigsRequest(), this).send();
    }

    private void handleServerConfigs(QueryConfigsResult result) {
        if ((result != null) && (result.requestSuccess())) {
            CacheForEverHelper.saveServerConfigs(result);
        }
    }

    private void queryRecordExamples() {
        QueryRecordExamplesRequest request = new QueryRecordExamplesRequest();
        request.setOffset(0);
        // Sent with the application as context and not stored in any field, so release cannot
        // cancel it. Offset 0 asks for the first page.
        RequestDispatcher.sendRequestWithContext(request, this, request.getPostContent(), MyApplication.getInstance());
    }

    private void queryImportConfigs() {
        // Reuses the queue, or builds one if release has stopped the previous queue.
        if(importQueryCount < 5) {
            if (requestQueue == null) {
                requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
            }
            QueryImportRequest request = new QueryImportRequest();
            requestQueue.add(RequestBridge.createRequest(request, this));
            importQueryCount ++;
        }
    }
    private void handleImportConfigs(QueryImportResult result) {
        // A successful but empty import list is not cached, so the earlier list stays.
        if ((result != null) && (result.requestSuccess()) && (result.appImports != null) && (result.appImports.size() != 0)) {
            CacheForEverHelper.saveImportConfigs(result);
            // 预下载图片
            List<AppImport> list = result.appImports;
            // Both the popup and entrance image of each entry are sent to cacheImage, in list
            // order.
            for (AppImport appImport : list) {
                cacheImage(appImport.popupsimg);
                cacheImage(appImport.entranceimg);
            }
        }
    }

    private void handleRecordExamples(QueryRecordExamplesResult result) {
        if(result.requestSuccess()) {
            CacheForEverHelper.saveRecordExamples(result);
        }
    }

    private void queryRevbs() {
        QueryRevbsRequest request = new QueryRevbsRequest();
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        }
        // Unlike the import query, revbs has no attempt limit and is not resent on error.
        requestQueue.add(RequestBridge.createRequest(request, this));
    }

    private void cacheImage(String url) {
        imageCache = MyApplication.getInstance().getImageCache();
        String rewriteUrl = FreeFlowHelper.rewriteFreeFlowHost(context, url);
        // A null rewritten URL skips the entry. Otherwise the parsed Uri, a fresh secondary id
        // from IdGenerator and the sizes 100 and 100 go to the image cache; an IOException is only
        // printed.
        if (rewriteUrl != null) {
            Uri uri = Uri.parse(rewriteUrl);
            int id = IdGenerator.getInstance().nextSecondaryId();
            try {
                imageCache.a(id, uri, 100, 100);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void submitUserAdvice() {
        // Sends a fixed advice text with type "5"; nothing from the user or the config is
        // included.
        RequestBridge.createRequest(new SaveUserAdviceRequest("上线时告诉我", "5"), this).send();
    }
}
