/*
 * Wraps a MyDialog rather than extending Dialog: it inflates a two-text layout with OK and cancel
 * views, and show and dismiss forward to the inner dialog. dismiss drops the inner dialog, so an
 * instance can be shown only until it is first dismissed.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.voiceshow.R;

public class AppDownloadTipDialog implements View.OnClickListener{
	private MyDialog mDialog = null;
	private Context mContext;
	private LayoutInflater mInf;
	private TextView mTip;//提示内容
	private TextView mTip2;
	private View mOk;//确定按钮
	private View mCancel;
	private onAppDownloadDlgListener mListener = null;//监听器
	private String mTipStr1;
	private String mTipStr2;
	public AppDownloadTipDialog(Context context,String tip1,String tip2){
		mContext = context;
		mTipStr1 = tip1;
		mTipStr2 = tip2;
		mInf = LayoutInflater.from(mContext);
		// The dialog is built eagerly, so the texts are fixed at construction.
		creatDialog();
	}
	
	private void creatDialog(){
		View v = mInf.inflate(R.layout.app_download_tipdlg, null);
		mTip = (TextView)v.findViewById(R.id.tipdlgtip);
		mTip.setText(mTipStr1);
		mTip2 = (TextView)v.findViewById(R.id.tipdlgtip2);
		mTip2.setText(mTipStr2);
		mOk = (View)v.findViewById(R.id.dlg_ok);
		mCancel = (View)v.findViewById(R.id.dlg_cancel);
		mOk.setOnClickListener(this);
		mCancel.setOnClickListener(this);	
		mDialog = new MyDialog(mContext);
		mDialog.setContentView(v);
		// A back press can close the inner dialog without onClick running, so neither listener
		// method fires and mDialog stays set.
		mDialog.setCancelable(true);
	}
	
	public void show(){
		if(mDialog != null){
			mDialog.show();
		}
	}
	
	/**
	 * Setting mDialog to null makes later show calls do nothing and makes isShow return false.
	 */
	public void dismiss(){
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
	}
	public boolean isShow(){
		return mDialog != null && mDialog.isShowing();
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by reference, not by id, against the views found at build time.
		if(v == mOk){
			if(mListener != null){
				mListener.onOk();
			}
		}else if(v == mCancel){
			if(mListener != null){
				mListener.onCancel();
			}
		}
		// Every click, whether OK, cancel or another view, ends by releasing the dialog.
		dismiss();
	}
	
	public static interface onAppDownloadDlgListener{		
		public void onOk();
		public void onCancel();
	}
	
	public void setListener(onAppDownloadDlgListener listener){
		mListener = listener;
	}

}
