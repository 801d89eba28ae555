/*
 * Base screen for creating a work that uploads a local audio file and reports the outcome on the
 * UI thread. uploadFile checks the path, can show waiting dialog 230, then builds a
 * MultiFileUploader with this fragment as its listener and starts it. The uploader answers through
 * onUploadError, onUploadComplete or onUploadV5Complete. On a V5 success the server URL is stored
 * in mServerAudioUrl and onUploadFileSuccess is called for subclasses to override, and the waiting
 * dialog is left open on that path. Cancelling dialog 230 cancels the running upload, and
 * onPageStart and onPageEnd keep mActive in step with page visibility.
 */
package com.iflytek.ui.create;

import android.content.DialogInterface;
import android.widget.Toast;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.http.protocol.uploadscript.UploadScriptResult;
import com.iflytek.http.protocol.uploadscript.UploadScriptResultV5;
import com.iflytek.http.protocol.uploadscript.UploadScriptUploader;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.helper.MultiFileUploader;
import com.iflytek.utility.AppLog;
import com.iflytek.voiceshow.R;

import java.io.File;

public abstract class CreateWorkBaseFragment extends BaseFragment implements MultiFileUploader.UploadListener {
    /**
     * Values for mOperateType; its starting value of -1 matches none of them.
     */
    public static final int OPERATE_TYPE_SET = 0;
    public static final int OPERATE_TYPE_SHARE = 1;
    public static final int OPERATE_TYPE_SAVE = 2;
    protected int mOperateType = -1;

    protected MultiFileUploader mUploader;
    protected String mServerAudioUrl;
    protected String mShareWorkNo;
    protected String mShareTitle;
    protected String mShareUrl;
    protected boolean mActive = false;
    // loading dialog 常用id
    public static final int WAITING_DIALOG_ID_UPLOADFILE = 230;

    @Override
    public void onUploadError(final int errorCode) {
        AppLog.logError("CreateWork", "上传文件失败>>" + errorCode);
        // Posted through mHandler so that the dialog and toasts are touched on the handler's
        // thread, not on the uploader's callback thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                dismissWaitDialog();
                // If the fragment no longer has an activity, the dialog is still dismissed but no
                // toast is shown.
                if (mActivity == null)
                    return;
                // Code 0 shows the network-disabled text, 2 shows the timeout text, and any other
                // code shows a generic failure toast.
                switch (errorCode) {
                    case 0:
                        toast(R.string.network_disable_please_check_it);
                        break;

                    case 2:
                        toast(R.string.network_timeout);
                        break;

                    default:
                        Toast.makeText(mActivity, "作品上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    public void onUploadComplete(final UploadScriptResult result) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                dismissWaitDialog();
            }
        });
    }

    @Override
    public void onUploadV5Complete(final UploadScriptResultV5 result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result.requestSuccess()) {
                    final String audioUrl = result.mServerAudioUrl;
                    // A successful request with a blank audio URL is still treated as a failed
                    // upload.
                    if (StringUtils.isBlank(audioUrl)) {
                        dismissWaitDialog();
                        toast("作品上传失败，请稍后重试");
                    } else {

                        // Stored before the hook runs so that subclass code called later can read
                        // the server URL.
                        mServerAudioUrl = audioUrl;
                        onUploadFileSuccess(audioUrl);
                    }
                } else {
                    dismissWaitDialog();
                    toast(result.getReturnDesc());
                }
            }
        });
    }

    /**
     * 上传文件成功回调
     * @param audioUrl
     */
    public void onUploadFileSuccess(String audioUrl) {

    }

    /**
     * Both a blank path and a path that does not exist on disk only show a toast, and no dialog or
     * uploader is created.
     */
    protected void uploadFile(String path, UploadScriptUploader uploader, boolean showDialog) {
        if (StringUtils.isBlank(path)) {
            toast("本地文件不存在");
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            toast("本地文件不存在");
            return;
        }
        if (showDialog)
            showWaitDialog(true, -1, WAITING_DIALOG_ID_UPLOADFILE);
        // Each call makes a new uploader and replaces the reference, so onCancel only reaches the
        // most recent upload.
        mUploader = new MultiFileUploader();
        mUploader.setFilePath(path);
        mUploader.setUploader(uploader);
        mUploader.setListener(this);
        mUploader.start(true, mActivity);
    }

    @Override
    public void onPageStart() {
        mActive = true;
    }

    @Override
    public void onPageEnd() {
        mActive = false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Assumes every dialog that reaches this callback is a CustomProgressDialog, since the
        // cast is unchecked.
        int dialogID = ((CustomProgressDialog) dialog).getDialogId();
        switch (dialogID) {
            case WAITING_DIALOG_ID_UPLOADFILE:
                // Dialog 230 is shown in the same uploadFile call that creates mUploader, so the
                // uploader is set when this id is cancelled, and the reference is then dropped.
                mUploader.cancel();
                mUploader = null;
                break;

            default:
                break;
        }
    }

    public abstract boolean needSaveData();

    public abstract void resetData();


    /**
     * Delegates to stopPlayerForce, so a subclass can override this to stop playback in a
     * different way.
     */
    public void stopPlayer() {
        stopPlayerForce();
    }
}
