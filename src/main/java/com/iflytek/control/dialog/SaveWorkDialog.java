/*
 * Shows a dialog where the user names a recorded work, can add a short description and can toggle
 * private visibility, then saves the work to the server. When a logged-in user presses save, the
 * dialog either sends the save request at once, if a play URL is already known, or first uploads
 * the local file through MultiFileUploader and chains the save from onUploadV5Complete once the
 * server returns an audio URL. Requests run on the dialog's own Volley queue, which is started and
 * stopped with the dialog. A CustomProgressDialog covers each step, and its dialog id is the
 * pending request type or the upload id, so cancel and timeout know what to abort. Callers pass
 * work-create parameters, theme and act ids and any play URL through the setters before save is
 * pressed, and they get the outcome through OnSaveWorkListener.
 */
package com.iflytek.control.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.business.model.RingStatusCache;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.gg.AdController;
import com.iflytek.gg.BaseAdProvider;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.savework.SaveWorkRequest;
import com.iflytek.http.protocol.savework.SaveWorkResult;
import com.iflytek.http.protocol.uploadscript.UploadScriptResult;
import com.iflytek.http.protocol.uploadscript.UploadScriptResultV5;
import com.iflytek.http.protocol.uploadscript.UploadScriptV5Uploader;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.helper.MultiFileUploader;
import com.iflytek.utility.ActivityUtils;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.InputTextFilter;
import com.iflytek.utility.ViewHelper;
import com.iflytek.voiceshow.R;

/**
 * 保存作品对话框
 * 
 */
@SuppressLint("InflateParams")
public class SaveWorkDialog extends Dialog implements
        android.content.DialogInterface.OnDismissListener, View.OnClickListener,
        CustomProgressDialog.OnTimeoutListener, RequestBridge.RequestCallback,
        MultiFileUploader.UploadListener {

    /**
     * Pattern handed to the name field's InputTextFilter in createDialog; how a match is treated
     * is decided inside that filter.
     */
    private static final String WORKNAME_REGX = "[^[\\u4E00-\\u9FA5][a-zA-Z0-9][\\-]._()（）<>《》]|[\\\\]|[\\/]";
    /**
     * Request code passed to login and matched in onActivityResult, so a successful login re-runs
     * onClickSave.
     */
    public static final int LOGIN_TYPE_SAVE_WORK = 1003;
    protected Context mContext;
    private Fragment mFragment;
    /**
     * Queue owned by this dialog. onStart starts it and onStop stops it, so dispatch pauses while
     * the dialog is stopped.
     */
    protected RequestQueue mRequestQueue = Volley
            .newRequestQueue(MyApplication.getInstance());
    protected EditText mNameET;
    protected EditText mDescET;
    protected View mSaveTV;
    protected View mCloseView;
    protected View mSelectVisilibityView;
    protected ImageView mVisibilitySelectIV;
    protected OnSaveWorkListener mListener;
    /**
     * Read as 0, 1 or 2. In onClickSave it decides whether a local upload may replace a missing
     * play URL, and in uploadFile it picks the uploader format. Any other value makes save do
     * nothing.
     */
    protected int mSaveFromType;
    protected String mAnchorId;
    protected String mTTSTemplateId;
    protected String mVoiceId;
    protected String mWorkNo;
    protected String mWorkName;
    protected String mWorkPath;
    /**
     * Server audio URL, either preset through setWorkPlayUrl or filled in by onUploadV5Complete.
     * saveWork refuses to send while it is blank.
     */
    protected String mWorkPlayUrl;
    protected MultiFileUploader mUploader;
    /**
     * Wait-dialog id used while uploading, so the cancel and timeout handlers call cancelUpload
     * instead of cancelling queued requests.
     */
    protected final int CUSTOM_WAITTING_DIALOG_ID_UPLOADFILE = 1002;
    protected CustomProgressDialog mWaitDlg;
    /**
     * Flipped by the visibility icon; saveWork sends visibility "1" when true and "2" when false.
     */
    protected boolean mIsPrivateWork = false;
    private TextView mTitleTv;
    protected SaveWorkResult mSaveWorkResult;
    protected String mSaveWorkActId;
    protected String mSaveWorkThemeId;
    protected boolean mNeedSelectVisiblity;
    private String mTitle;
    protected boolean mIsShowWaittingDialog = true;
    /**
     * Upload callbacks are posted through this handler before they touch views or show toasts.
     */
    protected Handler mUIHandler;

    private BaseAdProvider manager;

    /**
     * Save outcome callback. isForceSave is true when the dialog was built without a work number,
     * meaning a new work rather than an existing one.
     */
    public interface OnSaveWorkListener {
        public void onSaveWorkSucess(String workNo, String audioUrl,
                int addMoney, boolean isForceSave);

        public void onSaveWorkFailed();

        public void onSaveWorkCancel();
    }

    /**
     * Stores the arguments and then configures the window. requestWindowFeature has to run before
     * createDialog calls setContentView, otherwise the framework throws.
     */
    public SaveWorkDialog(Context context, BaseFragment fragment, String title,
            String worNo, String workName, String workPath, int saveType,
            boolean needSelectVisiblity, Handler uiHandler,
            OnSaveWorkListener listener) {
        super(context);
        mContext = context;
        mFragment = fragment;
        mTitle = title;
        mWorkNo = worNo;
        mWorkName = workName;
        mWorkPath = workPath;
        mSaveFromType = saveType;
        mNeedSelectVisiblity = needSelectVisiblity;
        mUIHandler = uiHandler;
        mListener = listener;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.getWindow().setWindowAnimations(R.style.dialog_pop_anim);
        createDialog();
    }

    public void setWrokCreateParams(String anchorId, String ttsTemplateId,
            String voiceId) {
        mAnchorId = anchorId;
        mTTSTemplateId = ttsTemplateId;
        mVoiceId = voiceId;
    }

    /**
     * Once this is called, blank ids are stored as "", so saveWork passes empty strings rather
     * than nulls to setThemeAndActInfo.
     */
    public void setSaveThemeOrActParams(String actId, String themeId) {
        mSaveWorkActId = actId;
        mSaveWorkThemeId = themeId;
        if (StringUtils.isBlank(mSaveWorkActId)) {
            mSaveWorkActId = "";
        }
        if (StringUtils.isBlank(mSaveWorkThemeId)) {
            mSaveWorkThemeId = "";
        }
    }

    public void setWorkPlayUrl(String url) {
        mWorkPlayUrl = url;
    }

    /**
     * Inflates the layout, wires the three clickable views and caps the name at 20 characters and
     * the description at 30 through InputTextFilter. It runs from the constructor, so the fields
     * it reads must already be set.
     */
    protected void createDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.save_work_layout, null);
        mCloseView = contentView.findViewById(R.id.dlg_cancel);
        mSelectVisilibityView = contentView.findViewById(R.id.select_visibility);
        mTitleTv = (TextView) contentView.findViewById(R.id.title);
        mNameET = (EditText) contentView.findViewById(R.id.edit_work_name);
        mDescET = (EditText) contentView.findViewById(R.id.edit_work_desc);
        mVisibilitySelectIV = (ImageView) contentView
                .findViewById(R.id.visibility_select_iv);
        mSaveTV = contentView.findViewById(R.id.dlg_ok);

        // The toggle icon lives inside this row, so when the row is hidden the work stays public
        // unless mIsPrivateWork is changed elsewhere.
        if (mNeedSelectVisiblity) {
            mSelectVisilibityView.setVisibility(View.VISIBLE);
        } else {
            mSelectVisilibityView.setVisibility(View.GONE);
        }
        mCloseView.setOnClickListener(this);
        mVisibilitySelectIV.setOnClickListener(this);
        mSaveTV.setOnClickListener(this);

        mTitleTv.setText(mTitle);

        InputTextFilter workFilter = new InputTextFilter(mContext);
        workFilter.setPattern(WORKNAME_REGX);
        workFilter.setMaxLength(20);
        workFilter.setTipEnabled(false);
        mNameET.setFilters(new InputFilter[] { workFilter });

        InputTextFilter descFilter = new InputTextFilter(mContext);
        descFilter.setPattern("");
        descFilter.setMaxLength(30);
        mDescET.setFilters(new InputFilter[] { descFilter });

        selectVisibility();

        this.setOnCancelListener(new MyOncancelListener());
        // A non-blank work name from the constructor prefills the name field.
        if (StringUtils.isNotBlank(mWorkName)) {
            mNameET.setText("");
            mNameET.append(mWorkName);
        }
        this.setContentView(contentView);
    }

    /**
     * 可见性选择
     */
    private void selectVisibility() {
        // The null check lets this run safely before createDialog has found the icon.
        if (mVisibilitySelectIV != null) {
            if (mIsPrivateWork) {
                mVisibilitySelectIV.setImageResource(R.drawable.visibility_true);
            } else {
                mVisibilitySelectIV
                        .setImageResource(R.drawable.visibility_false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mVisibilitySelectIV) {
            mIsPrivateWork = !mIsPrivateWork;
            selectVisibility();
        } else if (v == mCloseView) {
            dismiss();
        } else if (v == mSaveTV) {
            onClickSave();
        }
    }

    /**
     * Rereads the name field each time, so the retry from onActivityResult picks up the current
     * text. For example, type 1 with no play URL and a path of "rec.aac" goes to uploadFile(true),
     * while type 0 with no play URL only shows an error toast.
     */
    private void onClickSave() {
        String workName = mNameET.getText().toString();

        if (StringUtils.isBlank(workName)) {
            ViewHelper.showError(mNameET);
            toast("你的作品还没命名呢");
            return;
        }

        ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
        // A missing config is treated the same as being logged out and routes to login.
        if (configInfo != null && configInfo.isLogin()) {
            mWorkName = workName;
            ActivityUtils.hideSoftInput(mNameET);

            // 来源类型 0 需已有播放地址；1、2 无播放地址时先上传本地文件
            switch (mSaveFromType) {
            case 0:
                if (StringUtils.isNotBlank(mWorkPlayUrl)) {
                    saveWork("0");
                } else {
                    toast("大牌代言出错，请重新制作保存");
                }
                break;
            case 1:
            case 2:
                if (StringUtils.isBlank(mWorkPlayUrl)) {
                    if (StringUtils.isBlank(mWorkPath)) {
                        toast("本地文件不存在,请重新制作保存");
                    } else {
                        uploadFile(true);
                    }
                } else {
                    saveWork("0");
                }
                break;
            }
        } else {
            login(LOGIN_TYPE_SAVE_WORK);
        }
    }

    protected final void login(int type) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        mRequestQueue.start();
    }

    @Override
    protected void onStop() {
        mRequestQueue.stop();
        super.onStop();
    }

    /**
     * 转发Aty接收登录成功后回调
     */
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        if (resCode == Activity.RESULT_OK) {
            switch (reqCode) {
            case LOGIN_TYPE_SAVE_WORK:
                onClickSave();
                break;
            default:
                break;
            }
        }
    }

    /**
     * 保存作品
     */
    private void saveWork(String publishType) {

        if (StringUtils.isBlank(mWorkPlayUrl)) {
            AppLog.logError("worklog", "必传参数为空");
            return;
        }

        SaveWorkRequest request = null;
        if (mIsPrivateWork) {
            // 1 作品可见性 保存为仅自己可见
            request = new SaveWorkRequest(mWorkPlayUrl, mWorkName,
                    publishType, "1");
        } else {
            // 2 作品可见性 保存并公开，所有用户可见
            request = new SaveWorkRequest(mWorkPlayUrl, mWorkName,
                    publishType, "2");
        }

        // A non-blank mWorkNo marks an existing work; the same test makes isForceSave false in
        // onWorkSaveComplete.
        if (StringUtils.isNotBlank(mWorkNo)) {
            request.setThemeAndActInfo("", "", "", mWorkNo);
        }
        request.setThemeAndActInfo(mSaveWorkThemeId, mSaveWorkActId, "", "");
        request.setSpeakerAndVoice(mAnchorId, mTTSTemplateId, mVoiceId);
        String desc = mDescET.getText().toString();
        // The description is only attached when it holds non-blank text.
        if (StringUtils.isNotBlank(desc)) {
            request.setAwakeWord(desc);
        }

        if (mWaitDlg != null && mWaitDlg.isShowing()) {
            mWaitDlg.updateTimeout(30 * 1000);
            mWaitDlg.setDialogId(request.getRequestTypeId());
        } else {
            showWaitDialog(true, 30 * 1000, request.getRequestTypeId());
        }

        // The reply arrives in onVolleyResponse with this request's type id.
        mRequestQueue.add(RequestBridge.createRequest(request,
                this));
    }

    /**
     * Shows an upload wait dialog with no timeout id of its own (-1) when asked. Type 1 always
     * uploads as "aac". Type 2 picks "mp3" or "aac" from the path suffix, so "clip.mp3" uses "mp3"
     * and any other suffix sets no uploader. Results come back through the UploadListener methods
     * below.
     */
    protected void uploadFile(boolean needShowWaittingDialog) {
        mIsShowWaittingDialog = needShowWaittingDialog;
        if (mIsShowWaittingDialog) {
            showWaitDialog(true, -1, CUSTOM_WAITTING_DIALOG_ID_UPLOADFILE);
        }

        mUploader = new MultiFileUploader();
        mUploader.setFilePath(mWorkPath);
        if (SaveWorkDialog.this.mSaveFromType == 2) {
            if (mWorkPath.endsWith("mp3")) {
                mUploader.setUploader(new UploadScriptV5Uploader("mp3"));
            } else if (mWorkPath.endsWith("aac")) {
                mUploader.setUploader(new UploadScriptV5Uploader("aac"));
            }
        } else if (SaveWorkDialog.this.mSaveFromType == 1) {
            mUploader.setUploader(new UploadScriptV5Uploader("aac"));
        }
        mUploader.setListener(SaveWorkDialog.this);
        mUploader.start(true, mContext);

    }

    /**
     * Clears the reference, so a second cancel does nothing.
     */
    protected void cancelUpload() {
        if (mUploader != null) {
            mUploader.cancel();
            mUploader = null;
        }
    }

    /**
     * Dismisses any earlier wait dialog first, so only one is tracked. The dialog id decides what
     * MyOncancelListener and onTimeout abort.
     */
    protected void showWaitDialog(boolean isCancable, int timeout, int dialogId) {
        dismissWaitDialog();
        mWaitDlg = new CustomProgressDialog(mContext);
        mWaitDlg.setDialogId(dialogId);
        mWaitDlg.setCancelable(isCancable);
        mWaitDlg.setTimeout(timeout);
        mWaitDlg.setOnCancelListener(new MyOncancelListener());
        mWaitDlg.setOnTimeoutListener(this);
        mWaitDlg.show();
    }

    protected void dismissWaitDialog() {
        if (mWaitDlg != null) {
            mWaitDlg.dismiss();
            mWaitDlg = null;
        }
    }
    
	/**
	 * Looks up the ad provider under the id "006" and asks for its status only when a provider
	 * exists and RingStatusCache.hasOpenDiy() is false.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		manager = AdController.getAdProvider(mContext, "006");
		if (manager != null && !RingStatusCache.getInstance().hasOpenDiy()) {
			//如果存在就展示
			manager.getAdStatus(mContext, "006");
		}
	}
	
    /**
     * Dismisses and toasts first, then uses the timed-out dialog's id to cancel the queued
     * requests tagged with that id, or to stop the upload.
     */
    @Override
    public void onTimeout(CustomProgressDialog dlg, int timeoutMs) {
        dismissWaitDialog();
        toast(R.string.network_timeout);
        if (dlg instanceof CustomProgressDialog) {
            switch (dlg.getDialogId()) {
            case 229: // 保存作品请求
                if (mRequestQueue != null) {
                    mRequestQueue.cancelAll(229);
                }

                break;

            case 234: // 音效制作请求
                if (mRequestQueue != null) {
                    mRequestQueue
                            .cancelAll(234);
                }
                break;
            case CUSTOM_WAITTING_DIALOG_ID_UPLOADFILE:
                cancelUpload();
                break;
            }
        }
    }

    /**
     * Logs the code and posts UI work to mUIHandler. Code 0 shows the no-network message, 2 shows
     * the timeout message and any other code shows a generic failure.
     */
    @Override
    public void onUploadError(final int err) {
        AppLog.logError("worklog", "上传文件失败>>" + err);
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                dismissWaitDialog();
                if (mContext != null) {
                    switch (err) {
                    case 0:
                        toast(R.string.network_disable_please_check_it);
                        break;
                    case 2:
                        toast(R.string.network_timeout);
                        break;
                    default:
                        toast("作品上传失败，请稍后重试");
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onUploadComplete(UploadScriptResult result) {
    }

    /**
     * On success with a non-blank audio URL it stores that URL, marks the app as logged in and
     * calls saveWork, which reuses the still-open wait dialog. Every failure path dismisses the
     * wait dialog and shows the server text when a result exists.
     */
    @Override
    public void onUploadV5Complete(final UploadScriptResultV5 result) {
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                if (result != null && !result.requestFailed()) {
                    mWorkPlayUrl = result.mServerAudioUrl;
                    if (StringUtils.isBlank(mWorkPlayUrl)) {
                        dismissWaitDialog();
                        toast("作品上传失败，请稍后重试");
                    } else {
                        MyApplication.getInstance().setLoginState(true);
                        // 作品保存
                        saveWork("0");
                    }
                } else {
                    dismissWaitDialog();
                    if (result != null) {
                        toast(result.getReturnDesc());
                    } else {
                        toast(R.string.network_exception_retry_later);
                    }
                }
            }
        });
    }

    /*
     * 作品保存回调
     */
    private void onWorkSaveComplete(SaveWorkResult result) {
        if (result != null && !result.requestFailed()) {
            dismiss();
            if (mListener != null) {
                mListener.onSaveWorkSucess(result.mWorkNo,
                        mWorkPlayUrl, result.mAddMoney,
                        StringUtils.isBlank(mWorkNo));
            }
        } else {
            if (result != null) {
                toast(result.getReturnDesc());
            } else {
                toast(R.string.network_exception_retry_later);
            }
            if (mListener != null) {
                mListener.onSaveWorkFailed();
            }
        }
    }

    /**
     * The wait dialog is dismissed for every response. Only type 229 is handled; a null result or
     * an API error counts as a failed save.
     */
    @Override
    public void onVolleyResponse(BaseResult result, int requestType,
            boolean isApiError) {
        dismissWaitDialog();

        switch (requestType) {

        case 229: {
            if (result == null || isApiError) {
                onWorkSaveComplete(null);
            } else {
                onWorkSaveComplete((SaveWorkResult) result);
            }
            break;
        }
        }
    }

    /**
     * Same id-to-action mapping as onTimeout, applied when the user cancels a wait dialog. Dialogs
     * that are not CustomProgressDialog are ignored.
     */
    private class MyOncancelListener implements OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (dialog instanceof CustomProgressDialog) {
                switch (((CustomProgressDialog) dialog).getDialogId()) {
                case 229: // 保存作品请求
                    if (mRequestQueue != null) {
                        mRequestQueue
                                .cancelAll(229);
                    }

                    break;

                case 234: // 音效制作请求
                    if (mRequestQueue != null) {
                        mRequestQueue
                                .cancelAll(234);
                    }
                    break;
                case CUSTOM_WAITTING_DIALOG_ID_UPLOADFILE:
                    cancelUpload();
                    break;
                }
            }
        }

    }

    /**
     * Long toasts on mContext; the int overload resolves the string resource first.
     */
    protected void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG)
                .show();
    }

    protected void toast(int resId) {
        Toast.makeText(mContext, mContext.getString(resId),
                Toast.LENGTH_LONG).show();
    }
}
