/*
 * Abstract base for a free-activity prompt built on MyDialog. show() inflates the layout on first
 * use, fills the title, then calls the subclass hooks for the description and the take-button
 * text. Clicks on the take button and on the "later" link go to abstract hooks. A subclass that
 * sends a request stores it in mRequestHandler, so the wait dialog's timeout or cancel can abort
 * it. dismiss() discards the dialog, so the next show() rebuilds every view and reruns the hooks.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.control.CustomProgressDialog;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;
import com.iflytek.voiceshow.R;

public abstract class FreeActivityTipDialog implements DialogInterface.OnCancelListener, View.OnClickListener,CustomProgressDialog.OnTimeoutListener, HttpRequestListener  {

	public interface OnFreeActivityTipListener {
		void  onOpenDiyringSuccess(String desc);
		void onGetFreeActivitySuccess(String returnDes,String reLoadData);
		void onGetFreeFailed(String desc);
		void onGetFreeActivityLater(String desc);
	}

	protected FreeTips mFreeTips;
	protected OnFreeActivityTipListener mListener;
	protected Context mContext;

	protected MyDialog mDialog;
	protected Button mTakeActivityBtn;
	protected TextView mFreeActivityDescView;
	/**
	 * Set to GONE just before setActivityDescView runs; each subclass decides whether to show it.
	 */
	protected TextView mFreeActivityDescView2;
	private TextView mActivityTitleView;
	private TextView mGetLaterView;

	/**
	 * The request in flight, if any; it is set to null once cancelled.
	 */
	protected AbstractHttpRequest mRequestHandler;
	protected CustomProgressDialog mWaitDialog = null;

	
	public void showWaitDilaog(int timeout, boolean cancel, int reqId) {
		// A wait dialog that is still showing is reused and keeps its original timeout and request
		// id.
		if (null == mWaitDialog || !mWaitDialog.isShowing()) {
			mWaitDialog = new CustomProgressDialog(mContext, timeout);
			mWaitDialog.setCancelable(cancel);
			mWaitDialog.setDialogId(reqId);
			// Back-key cancel and timeout both come back to this object, which cancels
			// mRequestHandler.
			mWaitDialog.setOnCancelListener(this);
			mWaitDialog.setOnTimeoutListener(this);
			mWaitDialog.show();
		} 
	}

	public void dismissWaitDialog() {
		if (null != mWaitDialog) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	public FreeActivityTipDialog(Context context, FreeTips freeTips, OnFreeActivityTipListener listener) {
		mContext = context;
		mFreeTips = freeTips;
		mListener = listener;
	}

	private void createDialog() {
		LayoutInflater layoutInflate = LayoutInflater.from(mContext);
		View freeActivityTipView = layoutInflate.inflate(R.layout.free_activity_tip_layout, null);

		mActivityTitleView = (TextView) freeActivityTipView.findViewById(R.id.user_title_view);
		// Each hook runs right after the view fields it writes are assigned, which is why the
		// protected views are usable inside setActivityDescView and setTakeBtnText.
		setTitleView();

		mFreeActivityDescView = (TextView) freeActivityTipView.findViewById(R.id.free_activity_des_view);
		mFreeActivityDescView2 = (TextView) freeActivityTipView.findViewById(R.id.free_activity_des_view2);
		mFreeActivityDescView2.setVisibility(View.GONE);
		setActivityDescView();

		// 领取按钮
		mTakeActivityBtn = (Button) freeActivityTipView.findViewById(R.id.get_free_activity_btn);
		mTakeActivityBtn.setOnClickListener(this);
		setTakeBtnText();

		mGetLaterView = (TextView) freeActivityTipView.findViewById(R.id.later_use_view);
		setGetLaterView();
		mGetLaterView.setOnClickListener(this);
		
		mDialog = new MyDialog(mContext);
		mDialog.setContentView(freeActivityTipView);
	}

	private void setGetLaterView() {
		String getLaterStr = "以后再说";
		SpannableString spanText = new SpannableString(getLaterStr);
		spanText.setSpan(new UnderlineSpan(), 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mGetLaterView.setText(spanText);
	}
	
	private void setTitleView() {
		if(mFreeTips!=null){
			String userTp = mFreeTips.mUserType;
			userTp = userTp!=null?userTp:"";
			String titleStr = String.format(mContext.getString(R.string.free_tip_title), userTp);
			SpannableString spanText = new SpannableString(titleStr);
			// The highlight starts after the length of "亲爱的" (3), so it lines up only when the
			// formatted title begins with that word; userType "VIP" colours indices 3 to 6.
			if(userTp.length()!=0){
				int s = "亲爱的".length();
				int e = s+mFreeTips.mUserType.length();
				spanText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.free_info_high_color)), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mActivityTitleView.setText(spanText);
		}
	}

	public abstract void setTakeBtnText();

	public abstract void setActivityDescView();

	public abstract void onGetFreeActivityLater();

	public abstract void onClickTakeBtn()  ;

	public void show() {
		// 如果内存中当前不存在弹出dialog
		if (null == mDialog) {
			createDialog();
		}
		mDialog.show();
	}

	public void dismiss() {
		if (null != mDialog) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The take hook leaves the dialog open while a result is awaited; the later link runs its
		// hook and then closes the dialog.
		case R.id.get_free_activity_btn:
			onClickTakeBtn();
			break;
		case R.id.later_use_view:
			onGetFreeActivityLater();
			dismiss();
			break;
		}
	}

	@Override
	public void onTimeout(CustomProgressDialog optView, int reqId) {
		// Cancels and forgets the pending request before telling the user that the network timed
		// out.
		if (mRequestHandler != null) {
			mRequestHandler.cancel();
			mRequestHandler = null;
		}
		Toast.makeText(mContext, R.string.network_timeout, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (mRequestHandler != null) {
			mRequestHandler.cancel();
			mRequestHandler = null;
		}
	}

}
