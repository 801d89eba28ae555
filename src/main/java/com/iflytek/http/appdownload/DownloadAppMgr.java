/*
 * Starts APK downloads through the system DownloadManager and follows each one on its own polling
 * thread. startDownload() checks the network and URL, rejects a URL already in pendingUrls,
 * deletes any old APK with the same name, enqueues the request and records the id with its URL.
 * monitorDownload() polls the status each second, updating a custom notification (except on API
 * 22, which uses the system one) and, for forced updates, broadcasting progress. On success it
 * opens the installer; on failure it deletes the APK. The downloading flag makes further silent
 * requests be ignored while a silent download runs.
 */
package com.iflytek.http.appdownload;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.iflytek.bli.BliHelper;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.MyApplication;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.upgrade.UpgradeConfig;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.SafeParser;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.utility.NetworkStateMonitor;
import com.iflytek.voiceshow.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadAppMgr {
    private DownloadManager downloadManager;

    private Context context;
    /**
     * Set when a silent download is enqueued and cleared when a download succeeds, fails or is
     * cancelled as silent; while it is set, silent startDownload calls do nothing.
     */
    private boolean downloading;
    //通知id，从10000开始。
    private int notificationId = 10000;
    /**
     * Maps each followed download id to its rewritten URL; used to refuse duplicates and to remove
     * everything in removeAllDownloads.
     */
    private Map<Long,String> pendingUrls = new ConcurrentHashMap<Long, String>();
    public DownloadAppMgr(Context context) {
        this.context = context;
        downloadManager = (DownloadManager)this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }


    //下载应用
    public int downloadApp(final AppItem item) {
        // Interactive download, neither forced nor silent, so the user sees toasts; the return
        // value is always 0.
        startDownload(item,false,false);
        return 0;
    }

    /**
     * Builds an item for this app's own update: an isForce of "2" makes it a forced update and any
     * other value a normal one; both run silently.
     */
    public int downloadAppByUrl(String linkUrl, String isForce) {
        final AppItem item = new AppItem();
        item.mAppId = "kuringapp";
        item.mLinkUrl = linkUrl;
        item.mAppName = context.getString(R.string.app_name);
        int type = SafeParser.parseInt(isForce);
        if (2 == type) {
            //强制更新下载
            startDownload(item, true,true);
        } else {
            //普通更新下载
            startDownload(item,false,true);
        }
        return 0;
    }

    private void startDownload(final AppItem item, final boolean forceUpdate,final boolean silent) {

        String bliInfo = BliHelper.getNetworkName(context);
        // A silent request made while another silent download runs is dropped without any message.
        if (silent && downloading) {
            //正默默的下载呢。
        } else {
            if (StringUtils.isEmpty(bliInfo) || !NetworkStateMonitor.getInstance(context).isNetworkAvailable()) {
                Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
                return;
            }
            if (StringUtils.isEmpty(item.mLinkUrl)) {
                Toast.makeText(context,"下载出错，请稍后重试",Toast.LENGTH_SHORT).show();
                return;
            }
            // Duplicates are detected on the rewritten, trimmed URL, so two links rewritten to the
            // same address count as one download.
            String url= FreeFlowHelper.rewriteFreeFlowHost(context, item.mLinkUrl).trim();
        if (pendingUrls != null && pendingUrls.size() > 0 && pendingUrls.containsValue(url)) {
            Toast.makeText(context,"该应用已经在下载了",Toast.LENGTH_SHORT).show();
            return;
        }
            DownloadManager.Request request;

            try {
                // Request construction throws for URIs DownloadManager cannot fetch, such as ones
                // without an http or https scheme, and that case shows the error toast.
                request = new DownloadManager.Request(Uri.parse(url));
            } catch (java.lang.IllegalArgumentException e) {
                Toast.makeText(context, "下载出错，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
        //API 22 上使用系统通知栏，其余版本隐藏系统通知
        boolean isLollipop = isLollipop51();
        // Only on API 22 does the system show the notification; elsewhere it is hidden and a
        // DownloadNotification takes its place.
        request.setNotificationVisibility(isLollipop
                                                  ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                                                  : DownloadManager.Request.VISIBILITY_HIDDEN);
        //删除本地同名
        final File apkFile = new File(StoragePaths.getInstance().getRingDir() + item.mAppName + ".apk");
        try {
            // Deleting an APK with the same name first keeps the new download at this exact path,
            // which the installer intent later opens.
            if (apkFile.exists()) {
                apkFile.delete();
            }
        } catch (Exception e) {
            Toast.makeText(context,"下载出错，请稍后重试",Toast.LENGTH_SHORT).show();
            return;
        }

        request.setDestinationUri(Uri.fromFile(apkFile));
        request.setMimeType("application/vnd.android.package-archive");

        //开始下载
        final long downloadId = downloadManager.enqueue(request);
            // Only non-silent downloads get a toast, and only silent ones set downloading.
            if (!silent) {
                Toast.makeText(context,"该应用开始在后台下载",Toast.LENGTH_SHORT).show();
            } else {
                downloading = true;
            }
            pendingUrls.put(downloadId, url);

            //非 API 22 的版本，使用我们自定义的通知栏
            DownloadNotification dn= null;
            Runnable runnable = null;
            if (!isLollipop) {
            // Each custom notification takes the current notificationId, which is registered with
            // the application and then incremented, so ids run 10000, 10001 and so on.
            dn = new DownloadNotification(context, item.mAppName, 0, 0,
                                                           notificationId, item.mAppId,
                                                           downloadId, forceUpdate, silent);
            if (forceUpdate) {
                    UpgradeConfig.appName = item.mAppName;
                    UpgradeConfig.downloadId = downloadId;
                    UpgradeConfig.notificationId = notificationId;
                }

                final DownloadNotification notification = dn;
            dn.setClickIntent(KuRingManagerService.class);
            MyApplication app = MyApplication.getInstance();
            app.addNotificationId(notificationId);
            //每个下载使用新的通知id
            notificationId++;
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        monitorDownload(item, downloadId, notification, forceUpdate,apkFile);
                    }
                };
            }else{
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        monitorDownload(item,downloadId,null,forceUpdate,apkFile);
                    }
                };
            }
            // One thread per download runs monitorDownload until that download ends.
            new Thread(runnable).start();
        }
    }

    /**
     * 监听下载情况
     */
    public void monitorDownload(AppItem item,long downloadId,final DownloadNotification notification, boolean forceUpdate,File file) {
        // The loop ends on success, on failure, on an exception, or when a query finds no row
        // because the download was removed; a null cursor just retries after the next one-second
        // sleep.
        boolean downFlag = true;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        long tempTime = System.currentTimeMillis();
        while (downFlag) {
            Cursor cursor = null;
            try {
                Thread.sleep(1000);
                AppLog.logError("DownloadAppMgr", "queryDownloadProgress: ");
                cursor = downloadManager.query(query);
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) {
                        cursor.close();
                        break;
                    }
                    continue;
                }
                int bytes_download = cursor.getInt(cursor
                                                           .getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (bytes_download) {
                    //正在下载
                    case DownloadManager.STATUS_RUNNING: {
                        //通知栏显示的间隔时间
                        long newTime = System.currentTimeMillis();
                        // Progress is refreshed at most once per second; e.g. 1,500,000 of
                        // 6,000,000 bytes gives 0.25, so progress is 25, while a total of 0 or
                        // less gives 0.
                        if ((newTime - tempTime) > 1000) {
                            tempTime = newTime;
                            int total_size = cursor
                                    .getInt(cursor
                                                    .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                            int bytes_so_far = cursor
                                    .getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                            float f = total_size > 0 ? (float) bytes_so_far / total_size : 0f;
                            final int progress = (int) (f * 100);
                            if(notification != null)  {
                                notification.updateProgress(100, progress);
                                AppLog.logError("cyli8","下载进度"+ progress);
                            }
                            if (forceUpdate) {
                                Intent mIntent = new Intent();
                                mIntent.setAction("com.iflytek.somusic.updatedownloadprogress");
                                mIntent.putExtra("progress", progress);
                                context.sendBroadcast(mIntent);
                            }
                        }
                        break;
                    }
                    //下载暂停
                    case DownloadManager.STATUS_PAUSED:
                        break;
                    //下载延迟
                    case DownloadManager.STATUS_PENDING:
                        break;
                    //下载完成(可以跳装到安装界面了)
                    case DownloadManager.STATUS_SUCCESSFUL: {
                        // On success the installer opens the downloaded file's URI;
                        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
                        // Activity.
                        downFlag = false;
                        downloading = false;
                        if(notification != null) {
                            notification.showComplete(item.mAppName+"下载完成");
                            notification.cancelNotification();
                        }
                            removeDownloadRecord(downloadId);
                            //发广播通知下载完成
                            if (forceUpdate) {
                                Intent intent = new Intent("com.iflytek.somusicbeta.downloadcomplete");
                                context.sendBroadcast(intent);
                            }
                            //跳转到安装界面
                        Intent install = new Intent();
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        install.setAction(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        context.startActivity(install);
                        break;
                    }
                    //下载失败
                    case DownloadManager.STATUS_FAILED: {
                        // On failure the partial APK and the record are removed, so the same URL
                        // can be requested again.
                        downloading = false;
                        downFlag = false;
                            if(notification != null)  {
                                notification.showFailure("下载失败");
                            }
                        deleteApkFile(item.mAppName);
                        removeDownloadRecord(downloadId);
                        if (forceUpdate) {
                            Intent intent = new Intent(
                                    "com.iflytek.somusicbeta.downloadfailed");
                            context.sendBroadcast(intent);
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
                break;
            }
        }
    }

    private void removeDownloadRecord(long downloadId) {
        if (pendingUrls.containsKey(downloadId)) {
            pendingUrls.remove(downloadId);
        }
    }

    /**
     * Removes each followed download from DownloadManager and clears the map; the polling threads
     * then find no row and stop.
     */
    public void removeAllDownloads() {
        if (pendingUrls != null && downloadManager != null) {
            for (long downloadId : pendingUrls.keySet()) {
                downloadManager.remove(downloadId);
            }
            pendingUrls.clear();
        }

    }

    /**
     * Does nothing unless both ids differ from -1 and pkgName is non-empty; pkgName serves as the
     * APK base name when the file is deleted, and forced updates broadcast the cancel.
     */
    public void cancelDownload(long downloadId, int notificationId, String pkgName, boolean forceUpdate, boolean silent) {
        AppLog.logError("cyli8","点击取消,移除下载");
        if(downloadManager!=null&& -1 !=downloadId&&-1!=notificationId&&StringUtils.isNotEmpty(pkgName)) {
            if (silent) {
                downloading = false;
            }
            downloadManager.remove(downloadId);
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notificationId);
            deleteApkFile(pkgName);
            removeDownloadRecord(downloadId);
            if (forceUpdate ) {
                Intent intent = new Intent("com.iflytek.somusicbeta.downloadcancel");
                context.sendBroadcast(intent);
            }
        }
    }

    private void deleteApkFile(String appName) {
         File apkFile = new File(StoragePaths.getInstance().getRingDir() + appName + ".apk");
        if(apkFile.exists()) {
            AppLog.logError("cyli8","删除文件"+StoragePaths.getInstance().getRingDir()+ appName + ".apk");
            apkFile.delete();
        }
    }

    /**
     * True only on API level 22 exactly, not on any later version.
     */
    private boolean isLollipop51() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
    }

}
