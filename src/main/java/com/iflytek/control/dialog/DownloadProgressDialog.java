/*
 * Wraps a MyDialog that shows a download progress bar, a "KB / KB" text and a cancel button. The
 * constructor inflates and wires everything once, and callers then feed byte counts through
 * setProgressDialogMax and onProgressChanged. Every way the dialog closes (the button, the back
 * key or dismiss()) reaches onDismiss and is reported to the listener as a cancel. dismiss() drops
 * the dialog reference, so show and isShow depend on the dialog not having been dismissed yet.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.voiceshow.R;

public class DownloadProgressDialog implements DialogInterface.OnDismissListener, View.OnClickListener{
	private static final int SH_SCREEN_WIDTH = 720;
	/**
	 * Fixed bar size used only when the screen is exactly SH_SCREEN_WIDTH pixels wide; integer
	 * arithmetic gives 484 by 28 pixels.
	 */
	private static final int SH_DOWNLOAD_PROGRESS_WIDTH = 404 * 120 / 100;
	private static final int SH_DOWNLOAD_PROGRESS_HEIGHT = 12*7/3;

	private MyDialog mDialog;
	private Context mContext;
	private LayoutInflater mInf;
	private ProgressBar mProgressBar;
	private TextView mDownloadProgress;
	private Button mCancel;
	private OnDownProgressDialogListener mListener;

	public interface OnDownProgressDialogListener{
		public void onDownProgressDialogCancel();
	}
	
	public void setOnDownProgressDialogListener(OnDownProgressDialogListener listener){
		mListener = listener;
	}
	public DownloadProgressDialog(Context context){
		mContext = context;
		mInf = LayoutInflater.from(mContext);
		creatDialog();
	}
	private void creatDialog(){
		mDialog = null;
		View contentView = mInf.inflate(R.layout.dowloadprogressdlg, null);
		mProgressBar = (ProgressBar) contentView.findViewById(R.id.download_progressdlg_pb);
		ViewGroup.LayoutParams lp = mProgressBar.getLayoutParams();//这里解决pg的长度问题
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		// Only an exact width match takes the fixed size; any other width, for example 1080, reads
		// both sizes from dimension resources.
		switch (screenWidth) {
		case SH_SCREEN_WIDTH:
			lp.height = SH_DOWNLOAD_PROGRESS_HEIGHT;
			lp.width = SH_DOWNLOAD_PROGRESS_WIDTH;
			break;
		default:
			lp.height= mContext.getResources().getDimensionPixelSize(R.dimen.download_progressbar_height);
			lp.width = mContext.getResources().getDimensionPixelSize(R.dimen.download_progressbar_width);
		}
		mDownloadProgress = (TextView) contentView.findViewById(R.id.download_progressdlg_data);
		mCancel = (Button) contentView.findViewById(R.id.download_progressdlg_cancel);
		mCancel.setOnClickListener(this);
		mDialog = new MyDialog(mContext);
		// setCancelable(true) lets the back key close the dialog too, so the listener set here
		// hears about every dismissal.
		mDialog.setOnDismissListener(this);
		mDialog.setContentView(contentView);
		mDialog.setCancelable(true);
	}

	public void show(){
		mDialog.show();
	}
	public void dismiss(){
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
	}
	public boolean isShow(){
		return mDialog.isShowing();
	}
	/**
	 * Runs for any dismissal, not only the cancel button, so the listener gets the same call
	 * whether the user cancelled or the caller dismissed.
	 */
	public void onDismiss(DialogInterface dialog) {
		if(mListener != null){
			mListener.onDownProgressDialogCancel();
		}
		
	}
	public void onClick(View v) {
		dismiss();
	}
	public void onProgressChanged(int download, int fileLen) {
		// Max is set before progress so that a new, larger progress value is not clamped to the
		// previous max.
		mProgressBar.setMax(fileLen);
		mProgressBar.setProgress(download);
		mDownloadProgress.setText(downloadInfoBulider(download, fileLen));
	}
	/**
	 * Whole kilobytes by integer division: 51200 of 1048576 bytes gives "50KB / 1024KB", and
	 * anything under 1024 bytes shows as 0KB.
	 */
	private String downloadInfoBulider(long download,long fileLen){
		return download / 1024 + "KB / " + fileLen / 1024 +"KB";
	}
	public void setProgressDialogMax(int MAX) {
		mProgressBar.setMax(MAX);
		mDownloadProgress.setText(downloadInfoBulider(0,MAX));
		
	}
}
