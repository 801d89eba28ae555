/*
 * Concrete free-activity dialog that lets the user claim a free ring. It fills the base class
 * hooks with a highlighted description and button text. When the take button is pressed it sends a
 * TakeFreeUseDiyRingRequest and shows a 30-second wait dialog. Results come back through the
 * HttpRequestListener methods, which switch to the UI thread by casting the context to Activity.
 * They close the wait dialog and report success, or the two return codes that end the offer, to
 * the listener.
 */
package com.iflytek.control.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import com.iflytek.control.CustomProgressDialog;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;
import com.iflytek.http.protocol.takefreeusediyring.TakeFreeUseDiyRingRequest;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.helper.IconHelper;
import com.iflytek.voiceshow.R;

/**
 * 正式领取免费使用铃声的对话框
 * 
 */
public class FreeActivityTakeDialog extends FreeActivityTipDialog {

	public FreeActivityTakeDialog(Context context, FreeTips mFreeTips,
			OnFreeActivityTipListener mListener) {
		super(context, mFreeTips, mListener);
	}

	@Override
	public void setActivityDescView() {
		if(mFreeTips!=null){
			String userTime = mFreeTips.mUseTime;
			String fee = mFreeTips.mFeeTip;
			userTime = userTime!=null?userTime:"";
			fee = fee!=null?fee:"";
			// Nulls become empty strings, so formatting and the substring searches below never see
			// null.
			String descStr = String.format(mContext.getString(R.string.free_get_desc1), userTime,fee);
			SpannableString spanText = new SpannableString(descStr);
			
			String userTimeStr = userTime+"个月";
			String feeStr = fee+"元/月";
			//设置彩铃使用时间 文字颜色
			int start = descStr.indexOf(userTimeStr);
			if(-1 != start){
				int end = start+userTimeStr.length();
				spanText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.free_info_high_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			//设置彩铃费用 文字颜色
			start = descStr.indexOf(feeStr);
			if(-1 != start){
				int end = start+feeStr.length();
				spanText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.free_info_high_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			mFreeActivityDescView.setText(spanText);
			
			
			// The base class hides this second view; here it is made visible and built by
			// appending text, the optional icon span and more text. Each show() after a dismiss
			// inflates a fresh view, so these appends do not pile up.
			mFreeActivityDescView2.setVisibility(View.VISIBLE);
			mFreeActivityDescView2.append(mContext.getString(R.string.free_get_desc2));
			Spanned iconSpan = IconHelper.getInstance().buildIconSpan(mContext);
			if(null != iconSpan){
				mFreeActivityDescView2.append(iconSpan);
			}
			mFreeActivityDescView2.append(mContext.getString(R.string.free_get_desc3));
		}
	}

	@Override
	public void setTakeBtnText() {
		mTakeActivityBtn.setText("立即免费领取!!");
	}
	@Override
	public void onClickTakeBtn() {
		String caller = SessionManager.getInstance().getConfigInfo().getCaller();
		// With no caller, nothing is sent and no wait dialog appears.
		if(caller!=null){
			TakeFreeUseDiyRingRequest request = new TakeFreeUseDiyRingRequest(caller,mFreeTips.mActId,mFreeTips.mFreeType);
			// The handler is kept so that the wait dialog's timeout or back-key cancel can abort
			// this request.
			mRequestHandler = RequestDispatcher.sendRequestWithContext(request, this, request.getPostContent(), mContext);
			showWaitDilaog(30000,true,request.getRequestTypeId());
		}
	}

	@Override
	public void onGetFreeActivityLater() {
		if(mListener != null){
			mListener.onGetFreeActivityLater(null);
		}
	}

	
	public static final String RETURNCODE_FREEACT_EXPIRE = "2016";//免费活动已过期
	public static final String RETURNCODE_FREEACT_HASTOKEN = "2017";//只能领取一次
	@Override
	public void onHttpRequestCompleted(final BaseResult result, int reqId) {
		// A null result goes down the same path as a network error.
		if(result == null){
			onHttpRequestError(-1, reqId,null);
		}else{
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissWaitDialog();
					if(result.requestSuccess()){ //成功
						dismiss();
						if(mListener != null){
							mListener.onGetFreeActivitySuccess(result.getReturnDesc(), null);
						}
						ConfigInfo config = SessionManager.getInstance().getConfigInfo();
						if(config != null){
							config.setUserDIYRingStatus2("1", true, mContext);
						}
					}else{
						// Expired or already-claimed codes close the dialog and report failure,
						// while other failures leave it open for another try; in every failure
						// case the server's description is shown as a toast.
						if(RETURNCODE_FREEACT_EXPIRE.equals(result.getReturnCode())||RETURNCODE_FREEACT_HASTOKEN.equals(result.getReturnCode())){
							dismiss();
							if(mListener != null){
								mListener.onGetFreeFailed(null);
							}
						}
						Toast.makeText(mContext, result.getReturnDesc(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	@Override
	public void onHttpRequestError(final int errorType, int reqId, String urlResponse) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissWaitDialog();
				Toast.makeText(mContext, R.string.get_freeact_failed, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Replaces the base timeout handling only to show the claim-failed message instead of the
	 * generic network timeout message.
	 */
	@Override
	public void onTimeout(CustomProgressDialog dlg, int reqId) {
		if(mRequestHandler != null){
			mRequestHandler.cancel();
			mRequestHandler = null;
		}
		Toast.makeText(mContext, R.string.get_freeact_failed, Toast.LENGTH_LONG).show();
	}
}
