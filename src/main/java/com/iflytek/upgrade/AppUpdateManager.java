/*
 * Checks the server for a newer app version and, depending on the reply, shows a toast, asks the
 * user in an update dialog, or downloads the new APK. requestVersionCheck sends the request and
 * shows a progress dialog that can cancel it. The HTTP listener methods close that dialog on the
 * UI thread and pass a successful CheckVersionResult to handleVersionResult. handleVersionResult
 * stores the result in mVersionResult, which startDownload, isForceUpdate and getUpdateCallback
 * all read later, so a result must be stored before a download starts. Download outcomes are
 * routed to an UpdateCallback: the one set from outside, or else a default chosen by the
 * needUpdate value.
 */
package com.iflytek.upgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.iflytek.AppConfig;
import com.iflytek.bli.AppInfo;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.control.CustomProgressDialog.OnTimeoutListener;
import com.iflytek.control.dialog.AskUpdateDlg;
import com.iflytek.control.dialog.TipDialog;
import com.iflytek.control.dialog.TipDialog.onTipDismissListener;
import com.iflytek.http.appdownload.DownloadAppMgr;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.updateclient.UpdateClientRequest;
import com.iflytek.http.protocol.update.CheckVersionResult;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.SafeParser;
import com.iflytek.voiceshow.R;

/**
 * 功能描述：进行新版本检测并弹出询问框，并下载新版本 <br>
 */
public class AppUpdateManager implements OnCancelListener, OnTimeoutListener,HttpRequestListener
{
    /**
     * Built once when the class is initialized, so AppInfo must already be able to return the app
     * id at that point.
     */
    public static final String UPDATE_BROADCAST_ACTION = "broadcast_update_" + AppInfo.getInstance().getAppId();

    /**
     * 上下文对象
     */
    private Context mContext = null;

    /**
     * 生成的APK文件
     */
    @SuppressLint("SdCardPath")
    private String mApkPath = "/sdcard/RingDiy.apk";

    /**
     * 服务器返回的版本信息
     */
    private CheckVersionResult mVersionResult = null;

    /**
     * Set through setCallback. When it is null, getUpdateCallback picks a built-in callback from
     * the stored needUpdate value instead.
     */
    private UpdateCallback mCallback = null;

    /**
     * 请求进度框
     */
    private CustomProgressDialog mProgressDialog = null;

    /**
     * The in-flight version-check request. onCancel and onTimeout cancel it; only onTimeout also
     * clears the reference.
     */
    private AbstractHttpRequest mRequest = null;

    /**
     * 更新提示框
     */
    private AskUpdateDlg mAskDialog = null;

    /**
     * Stays true until the ask dialog has actually been shown. After that, later results skip the
     * dialog and download straight away.
     */
    private boolean mFirstShow = true;

    /**
     * 是否已经弹出询问对话框
     */
    private boolean mAskDialogShown = false;

    protected boolean mEnabled = true;

    /**
     * Passed unchanged to AskUpdateDlg to choose its layout.
     */
    private int mDialogType = -1;

    /**
     * Used as the prefix of every statistics event name reported from the ask dialog.
     */
    private String mPageName;
    /**
     * Copied from the silent argument of handleVersionResult. On failure it chooses a TipDialog
     * (true) or a toast (false), and it is also passed to DownloadDlg.
     */
    private boolean isSilent;

    public void setEnabled(boolean enabled)
    {
        this.mEnabled = enabled;
    }


    /**
     * 构造函数
     * @param context     上下文对象
     * @param proType     产品类型
     * @param clientId    客户端ID
     * @param dialogType  版本提示框类型
     * @param pageName    在发送统计时使用该参数
     */
    public AppUpdateManager(Context context, String proType, String clientId, int dialogType, String pageName)
    {
        this.mContext = context;
        this.mDialogType = dialogType;
        // Builds the download target path. For example, proType "a" and clientId "b" give
        // "/sdcard/ab.apk".
        buildApkPath(proType, clientId);
        mPageName = pageName;
    }

    /**
     * The progress dialog is shown only when the dispatcher returns a request. Any exception is
     * swallowed, so on failure nothing is shown and no callback fires.
     */
    public void requestVersionCheck()
    {

        try{
            //请求服务端检查版本
            UpdateClientRequest request = new UpdateClientRequest(AppConfig.productId);
            // The reply arrives later through onHttpRequestCompleted or onHttpRequestError on this
            // object.
            mRequest = RequestDispatcher.sendRequestWithContext(request, this, request.getPostContent(), mContext);
            if(mRequest != null)
                showProgressDialog();

        }catch(Exception ex){
            return ;
        }

    }

    /**
     * 根据产品类型和客户端ID生成APK路径
     * @param proType
     * @param clientId
     */
    @SuppressLint("SdCardPath")
    private void buildApkPath(String proType, String clientId) {
        String apkPath = "/sdcard/";
        // The two parts are joined with no separator, so different pairs can produce the same file
        // name.
        mApkPath = apkPath + proType + clientId + ".apk";
    }

    private void showProgressDialog() {
        // Cancel and timeout on this dialog both come back to this object, which cancels mRequest.
        mProgressDialog = new CustomProgressDialog(mContext);
        mProgressDialog.setOnCancelListener(this);
        mProgressDialog.setOnTimeoutListener(this);
        mProgressDialog.show();
    }


    private void dismissProgressDialog() {
        // Both the completion path and the error path call this, so the null check and reset make
        // a second call harmless.
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * 检测版本，弹出提示框
     * @param checkResult   版本检测结果
     */
    public void handleVersionResult(CheckVersionResult checkResult,boolean silent) {

        if(checkResult == null) {
            return;
        }

        // "0" means no update is needed: the server text is toasted and mVersionResult keeps its
        // old value.
        if("0".equalsIgnoreCase(checkResult.getNeedUpdate())){
            Toast.makeText(mContext,
                    checkResult.getUpdateInfo(), Toast.LENGTH_SHORT).show();
            return;
        }


        //设置版本信息
        if (StringUtils.isBlank(checkResult.getDownloadUrl()))
        {
            // A result that needs an update but has no download URL only shows the server text,
            // and mVersionResult is not stored.
            Toast.makeText(mContext,
                            checkResult.getUpdateInfo(), Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Stored for later use by startDownload, isForceUpdate and getUpdateCallback, which
            // may run long after this method returns.
            mVersionResult = checkResult;
            isSilent = silent;

            mAskDialogShown = false;
            //弹出提示框
            String appName = "";
            // Title of the dialog. For example, update version "2.1" gives "发现新版本2.1"; a blank
            // version gives just "发现新版本".
            appName = !StringUtils.isBlank(checkResult.getUpdateVersion()) ?"发现新版本"+checkResult.getUpdateVersion():"发现新版本";
            String content = checkResult.getUpdateInfo();
            final String typeTag;
            // needUpdate 2 is a forced update; any other value here counts as suggested. typeTag
            // is final so the anonymous listeners below can use it in event names.
            if (SafeParser.parseInt(mVersionResult.getNeedUpdate()) == 2) {
                typeTag = "|强制升级";
            } else {
                typeTag = "|建议升级";
            }
            // 发送统计,升级弹窗显示
            StatEventReporter.getInstance().reportNewStat(mPageName, "", "", "", mPageName + typeTag + "询问框", "", "33", 0, (ProtocolParams) null);
            mAskDialog = new AskUpdateDlg(mContext, appName, content, mDialogType, new AskUpdateDlg.OnAskUpdateListener()
            {
                @Override
                public void onClickUnRemind() {
                    // Goes through getUpdateCallback, so with no external callback and a forced
                    // update this exits the app.
                    getUpdateCallback().onClickUnRemind();

                }

                @Override
                public void onClickDownload()
                {
                    StatEventReporter.getInstance().reportNewStat(mPageName, "", "", "", mPageName + typeTag + "询问框_确定升级", "", "501", 0, (ProtocolParams) null);
                    // Reports the confirm event first, then starts the download with the stored
                    // result.
                    startDownload();
                }

                @Override
                public void onClickCancel()
                {
                    StatEventReporter.getInstance().reportNewStat(mPageName, "", "", "", mPageName + typeTag + "询问框_取消升级", "", "501", 0, (ProtocolParams) null);
                    // A null callback is possible here when no external callback is set and
                    // needUpdate is neither 1 nor 2.
                    UpdateCallback callback = getUpdateCallback();
                    if (callback != null)
                    {
                        callback.onCancelUpdate();
                    }

                }
            });

            // Dismissing with back or an outside touch reports and handles the same as the cancel
            // button.
            mAskDialog.setOnCancelListener(new OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface arg0)
                {
                    StatEventReporter.getInstance().reportNewStat(mPageName, "", "", "", mPageName + typeTag + "询问框_取消升级", "", "501", 0, (ProtocolParams) null);
                    UpdateCallback callback = getUpdateCallback();
                    if (callback != null)
                    {
                        callback.onCancelUpdate();
                    }
                }
            });

            if (mFirstShow)
            {
                // The dialog needs an Activity context. With any other context nothing is shown
                // and mFirstShow stays true, so no download starts either.
                if (mContext instanceof Activity)
                {
                    AppLog.logError("update_tester", "显示升级窗口");
                    mAskDialog.show();
                    mAskDialogShown = true;
                    mFirstShow = false;
                }
            }
            else
            {
                //非首次检测时直接下载最新版本
                switch (SafeParser.parseInt(mVersionResult.getNeedUpdate()))
                {
                    // Every needUpdate value, including 1, 2 and anything else, downloads without
                    // asking on the non-first path.
                    case 1:
                    case 2:
                    default:
                        startDownload();
                        break;
                }
            }

        }
    }

    /**
     * 是否强制升级
     * @return
     */
    public boolean isForceUpdate() {
        // False until a result needing an update with a download URL has been stored.
        return mVersionResult != null && SafeParser.parseInt(mVersionResult.getNeedUpdate()) == 2;
    }

    /**
     * 检查SD卡是否存在
     * @return
     */
    private boolean isSdCardMounted() {
        // The APK path is on external storage, so it must be mounted before a download can start.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

    }

    /**
     * 弹出下载提示框。
     */
    private void startDownload() {

        // A forced update shows no "downloading in background" toast.
        if (!isForceUpdate()) {
            Toast.makeText(mContext, "正在后台下载新版本，请稍候",
                    Toast.LENGTH_LONG).show();
        }

        // onStartDownload fires before the storage and URL checks, so a failure event can follow
        // it right away.
        UpdateCallback callback = getUpdateCallback();
        if(callback != null)
            callback.onStartDownload();

        if(isSdCardMounted()) {
            if (StringUtils.isValidUrl(mVersionResult.getDownloadUrl())) {
                // The forced flag is passed as the parsed needUpdate number together with
                // isSilent, so DownloadDlg can adapt its UI.
                DownloadDlg dlg = new DownloadDlg(mContext, mContext
                        .getString(R.string.app_name), mContext.getString(
                        R.string.downloading_apk), SafeParser.parseInt(
                         mVersionResult.getNeedUpdate()), isSilent);
                dlg.download(mVersionResult.getDownloadUrl(), mApkPath, mVersionResult.getNeedUpdate());
                dlg.setOnDownloadListener(new DownloadDlg.OnDownloadListener()
                {

                    @Override
                    public void onDownloadFailed(String strError) {
                        String msg = "";
                        // An empty or null error text falls back to the generic failure message.
                        if (strError!=null && !"".equalsIgnoreCase(strError))
                        {
                            msg = strError;
                        }
                        else
                        {
                            msg = "升级失败，请稍后再试！";
                        }
                        // When silent, the failure event waits until the tip dialog is dismissed.
                        // Otherwise it fires first and the toast follows.
                        if(isSilent){
                            TipDialog dialog = new TipDialog(mContext,null,msg,false);
                            dialog.setDismissListener(new onTipDismissListener() {
                                @Override
                                public void onTipDismiss() {
                                    getUpdateCallback().onDownloadFailEvent();
                                }
                            });
                            dialog.show();
                        }else{
                            getUpdateCallback().onDownloadFailEvent();
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onDownloadComplete() {
                        // With the forced-update callback this exits the app once the download
                        // completes.
                        getUpdateCallback().onInstallApk();
                    }

                    @Override
                    public void onDownloadCancel() {
                        getUpdateCallback().onCancelUpdate();
                    }

                });
            } else {
                // An invalid URL is handled exactly like a download failure with the generic
                // message.
                if(isSilent){
                    TipDialog dialog = new TipDialog(mContext,null,"升级失败，请稍后再试！",false);
                    dialog.setDismissListener(new onTipDismissListener() {
                        @Override
                        public void onTipDismiss() {
                            getUpdateCallback().onDownloadFailEvent();
                        }
                    });
                    dialog.show();
                }else{
                    getUpdateCallback().onDownloadFailEvent();
                    Toast.makeText(mContext,
                            "升级失败，请稍后再试！", Toast.LENGTH_LONG).show();
                }
            }
        }else{
            // Unlike the other failure paths, this one checks for a null callback before firing
            // the failure event.
            Toast.makeText(mContext, "SD卡不存在", Toast.LENGTH_LONG).show();
            if(callback != null)
                callback.onDownloadFailEvent();
        }

    }


    /**
     * A callback set here takes precedence over the built-in ones for all later events.
     */
    public void setCallback(UpdateCallback callback)
    {
        this.mCallback = callback;
    }

    /**
     * 获取回调，优先获取用外部设置的回调，如果外部没有设置，那么创建内部回调
     * @return
     */
    private UpdateCallback getUpdateCallback()
    {
        //如果外部设置了回调函数，则优先使用外部的回调函数，否则，创建默认的回调函数
        UpdateCallback callback = null;
        // Selection order: the external callback, then needUpdate 1 for the no-op default, then 2
        // for the kill-app callback; any other value yields null. This reads mVersionResult, so a
        // result must already be stored.
        if(mCallback != null) {
            callback = mCallback;
        } else {
            switch (SafeParser.parseInt(mVersionResult.getNeedUpdate())) {
                case 1:
                    callback = new DefaultUpdateCallback();
                    break;
                case 2:
                    callback = new KillAppUpdateCallback();
                    break;
            }
        }
        return callback;
    }

    /**
     * 回调函数
     *
     */
    public static class UpdateCallback
    {
        /**
         * 开始下载新版本
         */
        public void onStartDownload() { }

        /**
         * 处理下载失败事件
         */
        public void onDownloadFailEvent() { }

        /**
         * 取消升级
         */
        public void onCancelUpdate() { }

        /**
         * 不再提醒
         */
        public void onClickUnRemind() { }
        /**
         * Called once the APK download completes.
         */
        public void onInstallApk() { }
    }

    /**
     * 默认的升级回调函数，目前什么都不做
     *
     */
    public class DefaultUpdateCallback extends UpdateCallback
    {

    }

    /**
     * 强制更新升级回调函数，升级失败或者升级后，直接退出目前APP
     *
     */
    public class KillAppUpdateCallback extends UpdateCallback
    {

        /**
         * A failed forced download ends the app, so the old version cannot continue to be used.
         */
        @Override
        public void onDownloadFailEvent()
        {
            exitApp();
        }

        @Override
        public void onCancelUpdate()
        {
            // 取消更新的同时停止下载
            DownloadAppMgr mgr = new DownloadAppMgr(mContext);
            // Stops the running download and its notification using the ids held in UpgradeConfig
            // before the process is killed.
            mgr.cancelDownload(UpgradeConfig.downloadId, UpgradeConfig.notificationId, UpgradeConfig.appName, true, false);

            exitApp();
        }

        @Override
        public void onClickUnRemind()
        {
            exitApp();
        }

        @Override
        public void onInstallApk()
        {
            // After the download completes, the app exits in forced mode.
            exitApp();
        }
    }

    /**
     * 请求响应事件处理
     */
    @Override
    public void onHttpRequestCompleted(final BaseResult result, final int requestId) {

        ((Activity) mContext).runOnUiThread(new Runnable() {

            // 关闭对话框
            @Override
            public void run() {
                // Request ids 101 and 164 are handled the same way: on success the result goes to
                // handleVersionResult as non-silent, otherwise the server description is toasted.
                // Other ids only close the dialog. The cast requires mContext to be an Activity.
                dismissProgressDialog();
                // 判断请求是否成功
                if(requestId == 101){
                    if (result.requestSuccess()) {
                        //请求成功再进行处理
                        CheckVersionResult cvresult = (CheckVersionResult)result;
                        //弹出升级对话框，必须在主界面
                        handleVersionResult(cvresult,false);
                        return;
                    } else {
                        Toast.makeText(mContext,
                                result.getReturnDesc(), Toast.LENGTH_SHORT).show();
                    }
                }
                else if(requestId == 164){
                    if (result.requestSuccess()) {
                        //请求成功再进行处理
                        CheckVersionResult cvresult = (CheckVersionResult)result;
                        //弹出升级对话框，必须在主界面
                        handleVersionResult(cvresult,false);
                        return;
                    } else {
                        Toast.makeText(mContext,
                                result.getReturnDesc(), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

    }

    @Override
    public void onHttpRequestError(final int requestId, final int errorCode, final String exception) {

        ((Activity) mContext).runOnUiThread(new Runnable() {

            // 关闭对话框
            @Override
            public void run() {
                // Any transport error only closes the progress dialog and shows a generic network
                // message; no callback fires.
                dismissProgressDialog();
                Toast.makeText(mContext,
                        mContext.getString(R.string.network_exception_retry_later),
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 退出应用
     */
    private void exitApp()
    {
        // Stops the service, clears notifications, then kills this process, so nothing after
        // killProcess runs.
        Intent oIntent = new Intent(mContext, KuRingManagerService.class);
        mContext.stopService(oIntent);
        MyApplication.getInstance().cancelNotifications();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /*
     * 取消进度框时取消请求
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels the request but keeps the reference, whereas onTimeout also clears it.
        if (mRequest != null) {
            mRequest.cancel();
        }
    }


    /*
     * 超时
     */
    @Override
    public void onTimeout(CustomProgressDialog dialog, int requestId) {
        // The request is cancelled and forgotten before the timeout message is shown.
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
        Toast.makeText(mContext,
                mContext.getString(R.string.network_timeout), 
                Toast.LENGTH_SHORT).show();
    }

}
