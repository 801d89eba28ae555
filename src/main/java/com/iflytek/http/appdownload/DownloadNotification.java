/*
 * Builds and posts a status-bar notification for one app download, drawn through one RemoteViews
 * layout holding the app name, a progress bar and a remove button. The constructor builds a queued
 * notification without posting it. updateProgress swaps in a start notification while no progress
 * has been stored, and posts each change. showFailure and showComplete cancel what is shown and
 * post a final one. Each Notification built here uses the same remoteViews as contentView, so
 * text, bar and button changes carry from one stage to the next, and every post and cancel uses
 * notifyId.
 */
package com.iflytek.http.appdownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.iflytek.ui.KuRingManagerService;
import com.iflytek.voiceshow.R;

public class DownloadNotification {

    public Context context;

    public String appName;

    public int initProgress = 0;

    public NotificationManager notificationManager;

    public Notification notification;

    public RemoteViews remoteViews;

    /**
     * Id for every notify and cancel, and the request code of the per-download PendingIntents in
     * setClickIntent and showFailure.
     */
    public int notifyId = 0;

    public int appCode = 0;

    public String appId;

    public long downloadId;

    public boolean forceUpdate = false;

    public boolean downloadUpdate = false;

    public int extraFlag = 0;

    /**
     * Last values passed to updateProgress; showComplete reuses progressMax to fill the bar.
     */
    private int progressMax = 0;

    /**
     * While this is zero, each updateProgress call first rebuilds the start notification.
     */
    private int progressValue = 0;

    private Intent fallbackIntent = null;

    public DownloadNotification(Context context, String appName, int initProgress, int appCode,
            int notifyId, String appId, long downloadId, boolean forceUpdate, boolean downloadUpdate) {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
        this.appName = appName;
        this.initProgress = initProgress;
        this.appCode = appCode;
        this.notifyId = notifyId;
        this.appId = appId;
        this.downloadId = downloadId;
        this.forceUpdate = forceUpdate;
        this.downloadUpdate = downloadUpdate;
        // Must run after context and appName are assigned, because the layout and the queued
        // ticker text read them.
        initViews(appName, initProgress);
    }

    private void initViews(String appName, int initProgress) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_item_layout);
        remoteViews.setTextViewText(R.id.appName, appName);
        // setProgressBar takes the maximum before the progress, so initProgress becomes the
        // maximum and the bar starts empty.
        remoteViews.setProgressBar(R.id.appDownLoadProgress, initProgress, 0, false);
        // 终止任务
        remoteViews.setImageViewResource(R.id.removeDownLoadTask, R.drawable.btn_del_noti);
        // Only builds the queued notification; nothing shows until postNotification runs.
        showQueuedNotification(notifyId);

    }

    /**
     * 更新进度，首次更新时先切换为开始下载的通知
     *
     * @param progressMax
     * @param progressValue
     */
    public void updateProgress(int progressMax, int progressValue) {
        // Example: a first call (100, 5) finds 0, swaps in the start notification, then stores 5;
        // a later (100, 10) skips the swap. A call with value 0 keeps the stored 0, so the next
        // call swaps again.
        if (this.progressValue == 0) {
            showStartNotification();
        }
        this.progressMax = progressMax;
        this.progressValue = progressValue;
        // Writes to the shared remoteViews, then posting under notifyId replaces the notification
        // already shown.
        notification.contentView.setProgressBar(R.id.appDownLoadProgress, progressMax,
                progressValue, false);
        postNotification();
    }

    private void showQueuedNotification(int notifyId2) {
        @SuppressWarnings("deprecation")
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT >= 19) {
        }
        String RawNotifyString = appName + "加入下载队列";
        long lTimeNow = System.currentTimeMillis();
        notification = new Notification(R.drawable.icon_small, RawNotifyString,
                lTimeNow);
        // Ongoing, so the user cannot swipe it away while queued.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // 用视图来代替文本
        notification.contentView = remoteViews;

        Intent intent = new Intent(context, KuRingManagerService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every download's queued, start and
        // completed notification the same PendingIntent.
        PendingIntent contentIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        this.notification = notification;
    }

    private void showStartNotification() {
        @SuppressWarnings("deprecation")
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT >= 19) {
        }
        String RawNotifyString = appName + "开始下载";
        long lTimeNow = System.currentTimeMillis();
        notification = new Notification(R.drawable.icon_small, RawNotifyString,
                lTimeNow);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // 用视图来代替文本
        notification.contentView = remoteViews;

        Intent intent = new Intent(context, KuRingManagerService.class);
        PendingIntent contentIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        // Replaces the queued notification object, so a content intent that setClickIntent put on
        // the old object does not carry over.
        this.notification = notification;
    }

    /**
     * 给对象添加点击事件
     *
     * @param serviceClass
     */
    public void setClickIntent(Class<?> serviceClass) {
        // On SDK 12 and above the remove button gets its own service intent; below that the button
        // is hidden and the notification body starts the service.
        if (Build.VERSION.SDK_INT > 11) {
            Intent intent = new Intent(context, serviceClass);
            intent.putExtra("rm_appid", appId);
            intent.putExtra("rm_appdownloadid", downloadId);
            intent.putExtra("rm_appdownload_forceupdate", forceUpdate);
            intent.putExtra("rm_download_app_download_update", downloadUpdate);
            intent.putExtra("rm_appnotifyid", notifyId);
            intent.putExtra("rm_appdownloadname", appName);
            intent.putExtra("task_type", 2);
            // notifyId as request code with FLAG_CANCEL_CURRENT keeps one PendingIntent per
            // download, rebuilt with the current extras.
            PendingIntent pendingIntent = PendingIntent.getService(context, notifyId, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.removeDownLoadTask, pendingIntent);
        } else {
            remoteViews.setViewVisibility(R.id.removeDownLoadTask, View.GONE);
            fallbackIntent = new Intent(context, serviceClass);
            PendingIntent contentIntent = PendingIntent.getService(context, notifyId, fallbackIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // Applies to the notification built so far and shows on the next postNotification.
            notification.contentIntent = contentIntent;
        }

    }

    /**
     * 显示下载失败的通知
     *
     * @param reasonInfo
     */
    public void showFailure(CharSequence reasonInfo) {
        // Removes the ongoing notification first, then a new one is posted under the same id.
        notificationManager.cancel(notifyId);
        @SuppressWarnings("deprecation")
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT >= 19) {
        }
        long lTimeNow = System.currentTimeMillis();
        notification = new Notification(R.drawable.icon_small, reasonInfo, lTimeNow);
        // Auto-cancel lets a tap dismiss the failure notification, unlike the ongoing stages.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Hidden on the shared views, so it stays hidden for any later post of this download.
        remoteViews.setViewVisibility(R.id.removeDownLoadTask, View.GONE);
        notification.contentView = remoteViews;

        Intent intent = new Intent(context, KuRingManagerService.class);
        intent.putExtra("rm_appid", appId);
        intent.putExtra("task_type", 2);
        PendingIntent contentIntent = PendingIntent.getService(context, notifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = contentIntent;
        this.notification = notification;
        // Set after contentView is assigned; it still shows because contentView is this same
        // remoteViews object.
        remoteViews.setTextViewText(R.id.appName, appName + "下载失败");

        postNotification();
    }

    /**
     * 任务下载完成
     *
     * @param completInfo
     */
    public void showComplete(CharSequence completInfo) {
        notificationManager.cancel(notifyId);
        @SuppressWarnings("deprecation")
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT >= 19) {
        }
        long lTimeNow = System.currentTimeMillis();
        notification = new Notification(R.drawable.icon_small, completInfo, lTimeNow);
        // Stays ongoing after completion, so it remains until cancelNotification runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        remoteViews.setViewVisibility(R.id.removeDownLoadTask, View.GONE);
        notification.contentView = remoteViews;

        Intent intent = new Intent(context, KuRingManagerService.class);
        PendingIntent contentIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        this.notification = notification;
        remoteViews.setTextViewText(R.id.appName, appName + "下载完成");
        // Fills the bar to progressMax and posts; if no non-zero progress was ever stored,
        // updateProgress first swaps in the start notification in place of the one built above.
        updateProgress(progressMax, progressMax);

    }

    public void postNotification() {
        notificationManager.notify(notifyId, notification);
    }

    /**
     * 移除通知;
     */
    public void cancelNotification() {
        notificationManager.cancel(notifyId);
    }
}
