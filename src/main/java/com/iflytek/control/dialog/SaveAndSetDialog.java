/*
 * A choice dialog that sets a work as ringtone, alarm or SMS tone. TTS works go back to
 * OnSaveAndSetWorkListener with their play URL so the caller can download them. Recorded and local
 * works are first converted to an mp3 by a task on TaskExecutor, and the chosen target is then
 * applied to the converted file. Conversion callbacks are posted through mUIHandler before they
 * touch dialogs or fields. The converted file is deleted when the user cancels, and show() does
 * nothing unless a play URL or ring path was given.
 */
package com.iflytek.control.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.iflytek.ChannelReader;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.player.streamplayer.AudioParam;
import com.iflytek.ui.create.runnable.AudioTask;
import com.iflytek.ui.create.runnable.Mp3ConvertTask;
import com.iflytek.ui.create.runnable.TaskExecutor;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.utility.AnalyticsUtil;
import com.iflytek.voiceshow.R;

import java.io.File;

@SuppressLint("InflateParams")
public class SaveAndSetDialog extends SetLocalRingDialog implements AudioTask.Listener{
	
	
	/**
	 * 去登录，上传作品并设置彩铃
	 */
	protected static final int LOGIN_TYPE_UPLOAD_AND_SETCOLORRING = 1001;
	/**
	 * Source of the work. TTS takes the download route; RECORD and LOCAL take the conversion route
	 * and may leave a temporary file.
	 */
	public static final int SAVE_FROM_TYPE_TTS = 0;
	public static final int SAVE_FROM_TYPE_RECORD = 1;
	public static final int SAVE_FROM_TYPE_LOCAL = 2;

	protected final int CUSTOM_WAITTING_DIALOG_ID_UPLOADFILE = 1002;
	
	
	protected int mSaveFromType;
	protected String mPlayUrl;
	
	/**
	 * Path of the converted mp3. It is set in onRunComplete, reused by later clicks while the file
	 * exists, and deleted by clearLocalPath.
	 */
	private String mLocalFilePath;
	private View mDialogView;
	
	//作品保存成功的回调
	protected SaveWorkDialog.OnSaveWorkListener mWorkSaveListener;
	protected OnSaveAndSetWorkListener mListener;	
	//是否需要显示选择个人、名人秀
	protected boolean mNeedSelectVisibility;
	
	//主播ID（配音秀参数）
	protected String mAnchorId;
	//配音秀模版ID（配音秀参数）
	protected String mTTSTemplateId;
	//发音人ID（配音秀参数）
	protected String mVoiceId;
	//活动的ID（保存作品到活动才有）
	protected String mSaveWorkActId;
	//活动 话题的ID（保存作品到活动才有）
	protected String mSaveWorkThemeId;
	
	private String mColorringName;
	/**
	 * The creation parameters are only stored here; nothing in this class reads them.
	 */
	public void setWrokCreateParams(String anchorId,String templateId,String voiceId){
		this.mAnchorId = anchorId;
		this.mTTSTemplateId = templateId;
		this.mVoiceId = voiceId;
	}
	
	public void setSaveThemeOrActParams(String actids,String themeIds){
		this.mSaveWorkActId = actids;
		this.mSaveWorkThemeId = themeIds;
	}
	
	/**
	 * The view is not built here; createDialog runs lazily on the first show(). Values are copied
	 * into fields inherited from SetLocalRingDialog.
	 */
	public SaveAndSetDialog(Activity activity, BaseFragment fragment, int saveFromType, String playUrl,
			String id, String mediaType, String path, String title, String colorringName, Handler uiHandler, SetRingtoneSucessDialog.DialogPlayListener playListener, OnSaveAndSetWorkListener listener, boolean needSelectVisibility, SaveWorkDialog.OnSaveWorkListener workSaveListener) {
		super();
		this.mActivity = activity;
		this.mFragment = fragment;
		this.mSaveFromType = saveFromType;
		this.mPlayUrl = playUrl;
		this.mRingPath = path;
		this.mRingName = title;
		this.mColorringName = colorringName;
		//细的workId，不要把类型也带过来了。
		this.mWorkId = id;
		this.mWorkType = mediaType;
		this.mUIHandler = uiHandler;
		this.mPlayListener = playListener;
		this.mListener = listener;
		this.mWorkSaveListener = workSaveListener;
		this.mNeedSelectVisibility = needSelectVisibility;
		mEnterShake = false;
	}
	
	@Override
	protected void createDialog(){
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		mDialogView = inflater.inflate(R.layout.select_options_layout, null);
		mRingLayout = mDialogView.findViewById(R.id.set_ringtone_btn);
		mSMSLayout = mDialogView.findViewById(R.id.set_sms_btn);
		mAlarmLayout = mDialogView.findViewById(R.id.set_alarm_btn);
		mCancelView = mDialogView.findViewById(R.id.close_btn);
		
		mRingLayout.setOnClickListener(this);
		mSMSLayout.setOnClickListener(this);
		mAlarmLayout.setOnClickListener(this);
		mCancelView.setOnClickListener(this);
		
		//屏蔽闹钟
		if (!ChannelReader.isNotExcludedChannel())
		{  
			mAlarmLayout.setVisibility(View.GONE);
		}
		mDialog = new MyDialog(mActivity){
			@Override
			protected void onKeyBackDown() {
				mSetType = -1;
				clearLocalPath();
			}
		};
		mDialog.setOnDismissListener(this);
		mDialog.setOnCancelListener(this);
		mDialog.getWindow().setWindowAnimations(R.style.dialog_alpha_anim);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		
		mDialog.setContentView(mDialogView);
	}
	
	@Override
	public void onClick(View v) {
		if(v == mRingLayout){
			mSetType = 1;
			setLocalRing();
		} else if(v == mAlarmLayout){
			mSetType = 3;
			setLocalRing();
		} else if(v == mSMSLayout){
			mSetType = 4;
			setLocalRing();
		} else if(v == mCancelView){
			mSetType = -1;
			mDialog.dismiss();
			AnalyticsUtil.onEvent(mActivity, "click_set_localring_cancel");
			
			clearLocalPath();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void show() {
		// With neither a URL nor a file there is nothing to set, so no dialog is created.
		if(StringUtils.isBlank(mPlayUrl) && StringUtils.isBlank(mRingPath)){
			return;
		}
		
		// The dialog is built once and reused by later calls.
		if(mDialog == null){
			createDialog();
		}
		
		// Showing a dialog over a finishing activity would fail, so the show and the animations
		// are skipped in that case.
		if (mDialog != null && mActivity != null && !mActivity.isFinishing()) {
			mDialog.show();
			mDialogView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.alpha_in));
			// A single animation instance is shared by all three buttons so they pulse in step.
			Animation anim = createShakeAnimation();
			mRingLayout.setAnimation(anim);
			mAlarmLayout.setAnimation(anim);
			mSMSLayout.setAnimation(anim);
		}
	}

	protected void toast(String msg) {
		Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
	}
	
	protected void toast(int resId) {
		Toast.makeText(mActivity, mActivity.getString(resId), Toast.LENGTH_LONG).show();
	}

	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
	
	@Override
	public void onTimeout(CustomProgressDialog dialog, int wType) {
		super.onTimeout(dialog, wType);
		dismissWaitDialog();
		toast(R.string.network_timeout);
	}

	private Animation createShakeAnimation() {
		// The expand starts at once and the reduce 150 ms later, giving a short pulse; fillAfter
		// keeps the final scale.
		AnimationSet animationSet = new AnimationSet(true);
		Animation animation1 = AnimationUtils.loadAnimation(mActivity, R.anim.anim_scale_expand);
		Animation animation2 = AnimationUtils.loadAnimation(mActivity, R.anim.anim_scale_reduce);
		animation2.setStartOffset(150);
		animationSet.addAnimation(animation1);
		animationSet.addAnimation(animation2);
		animationSet.setFillAfter(true);
		return animationSet;
	}	
	
	private void clearLocalPath(){
		// Only RECORD and LOCAL works produce a converted file; TTS has nothing to delete.
		switch(mSaveFromType){
			case SAVE_FROM_TYPE_LOCAL:
			case SAVE_FROM_TYPE_RECORD:
				if(StringUtils.isNotBlank(mLocalFilePath)){
					File localFile = new File(mLocalFilePath);
					if(localFile.exists()){
						localFile.delete();
					}
				}
				break;
		}
	}
	private void setLocalRing(){
		// Example for a recorded work: on the first click mLocalFilePath is empty, so a wait
		// dialog opens and conversion starts. onRunComplete then stores the output path and calls
		// this method again; the file now exists, so onClickOK receives it. Later clicks skip the
		// conversion while that file remains.
		if(mSaveFromType == SAVE_FROM_TYPE_TTS){
			//将所有要设置的内容都提上来，让主界面处理
			if(mListener != null){
				mListener.onNeedDownload(mPlayUrl);
			}
		} else {
			boolean isLocalFileExist = StringUtils.isNotBlank(mLocalFilePath) && new File(mLocalFilePath).exists();
			if(isLocalFileExist){
				onClickOK(mLocalFilePath);
			} else {
				
				showWaitDialog(true, -1, 0);
				copy();
			}
		}
	}
	
	private void copy(){
		// Converts mRingPath to an ".mp3" output named from mRingName and reports back to this
		// dialog through AudioTask.Listener.
		Mp3ConvertTask task = new Mp3ConvertTask(mRingPath, mRingName, ".mp3", this);
		TaskExecutor.getInstance().execute(task);
	}

	@Override
	public void onRunProgress(int progress, int upper, int taskType) {}

	@Override
	public void onRunComplete(final String outPath, final int type) {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				// Only task type 9 stores the output path and resumes setLocalRing; other types
				// are ignored.
				switch(type){
				case 9:
					dismissWaitDialog();
					mLocalFilePath = outPath;
					setLocalRing();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onRunError(int errorCode, int taskType) {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				// mLocalFilePath is left unchanged on error, so the next click starts the
				// conversion again.
				dismissWaitDialog();
				toast(R.string.audio_process_err);
			}
		});
	}
	
	@Override
	public void onUpdateAudioParam(AudioParam audioParam) {}					
	@Override
	public void onUpdateDuration(int millis) {}
	public void onAudioWaveBuffer(byte[] buffer) {}
	
	/**
	 * 设置成功区别于下载、上传成功的回调接口
	 *
	 */
	public interface OnSaveAndSetWorkListener{
		public void onWorkSaveAndSetSuccess(String name, String workId);
		//分享设置彩铃需要下载的接口。
		public void onNeedDownload(String playUrl);
	}
	
}
