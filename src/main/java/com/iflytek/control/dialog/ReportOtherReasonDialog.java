/*
 * Lets the user type a free-text reason for reporting a ring item and sends it to the server. It
 * owns a Volley queue created in the constructor. show starts the queue and builds the dialog when
 * none exists. dismiss drops the dialog and stops the queue, so the next show builds a fresh one.
 * OK checks the text, queues a WorkReportRequest and shows a cancelable wait dialog. Cancelling or
 * a timeout cancels the queued requests, and a response hides the wait dialog, shows a toast, and
 * closes this dialog on success.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.common.utils.TextLengthUtils;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.rptwork.WorkReportRequest;
import com.iflytek.voiceshow.R;

/**
 * 举报其他原因弹出框
 */
public class ReportOtherReasonDialog implements DialogInterface.OnCancelListener,
		View.OnClickListener, CustomProgressDialog.OnTimeoutListener,
		RequestBridge.RequestCallback {

	private Context mContext;

	private RingResItem mRingItem;

	private EditText mEditText;

	protected CustomProgressDialog mWaitDialog;

	private MyDialog mDialog;
	
	private RequestQueue mRequestQueue;

	public ReportOtherReasonDialog(Context context, RingResItem ringItem) {
		mContext = context;
		mRingItem = ringItem;
		mRequestQueue = Volley.newRequestQueue(mContext);
	}

	private void createDialog() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.report_other_reason_layout, null);
		view.findViewById(R.id.dlg_cancel).setOnClickListener(this);
		view.findViewById(R.id.dlg_ok).setOnClickListener(this);
		mEditText = (EditText) view.findViewById(R.id.input_report_reason);
		// 设置过滤器
		MyEditTextFilter inputFilter = new MyEditTextFilter(mEditText,
				mContext, 2);
		if(inputFilter != null){
			mEditText.setFilters( new InputFilter[]{ inputFilter } );
		}
		mDialog = new MyDialog(mContext);
		mDialog.setContentView(view);
	}

	public void show() {
		// mDialog is null both before the first show and after any dismiss, and in both cases the
		// queue is restarted before the view is rebuilt.
		if (mDialog == null) {
			mRequestQueue.start();
			createDialog();
		}
		mDialog.show();
	}

	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		// The queue is stopped even when no dialog exists.
		mRequestQueue.stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dlg_cancel:
			dismiss();
			break;
		case R.id.dlg_ok:
			reportRequest();
			break;
		default:
			break;
		}
	}

	private void reportRequest() {
		String msg = mEditText.getText().toString();
		// Empty or whitespace-only input shows a toast and sends nothing.
		if (StringUtils.isBlank(msg)) {
			Toast.makeText(mContext, R.string.report_no_reason,
					Toast.LENGTH_LONG)
					.show();
			return;
		}

		// Without an item or item id, nothing is sent and no wait dialog appears.
		if (mRingItem != null && !StringUtils.isBlank(mRingItem.getId())) {
			WorkReportRequest request = new WorkReportRequest(
					mRingItem.getId(), msg);

			mRequestQueue.add(RequestBridge.createRequest(
					request, this));
			// 显示等待对话框
			showWaitDialog(true, -1, request.getRequestTypeId());
		}	
	}

	protected void showWaitDialog(boolean cancelable, int timeout,
			int requestType) {
		// Any earlier wait dialog is closed first, so only one is tracked in mWaitDialog.
		dismissWaitDialog();
		mWaitDialog = new CustomProgressDialog(mContext);
		mWaitDialog.setDialogId(requestType);
		mWaitDialog.setCancelable(cancelable);
		mWaitDialog.setTimeout(timeout);
		mWaitDialog.setOnCancelListener(this);
		mWaitDialog.setOnTimeoutListener(this);
		mWaitDialog.show();
	}

	protected void dismissWaitDialog() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	@Override
	public void onTimeout(CustomProgressDialog dialog, int requestType) {
		// On a timeout, the pending request is cancelled before the toast is shown.
		cancelRequest();
		Toast.makeText(mContext, R.string.network_timeout, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// 取消等待框也取消网络请求
		cancelRequest();
	}

	private void cancelRequest() {
		if (mRequestQueue != null) {
			// All requests carrying this fixed tag are cancelled, not only the most recent one.
			mRequestQueue.cancelAll(232);
		}
	}

	@Override
	public void onVolleyResponse(BaseResult result, int requestType,
			boolean resultCache) {
		dismissWaitDialog();

		// A cached result is not accepted: a retry-later toast is shown, and the input dialog
		// stays open so the user can send again.
		if (resultCache) {
			Toast.makeText(mContext, R.string.network_exception_retry_later,
					Toast.LENGTH_LONG).show();
		} else {
			// Success closes the dialog, which also stops the queue. On failure the dialog stays
			// open, and either way the server's description is shown.
			if (result.requestSuccess()) {
				dismiss();
			}

			Toast.makeText(mContext, result.getReturnDesc(),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * <strong>最大长度过滤控制器</strong><p>
	 * 
	 */
	private class MyEditTextFilter implements InputFilter{

		private EditText mEditText;
		private Context mContext;
		
		private int mMaxLength;
		private int mType;
		
		public MyEditTextFilter(EditText et, Context context, int type)
		{
			mEditText = et;
			mContext = context;
			// Both arguments are required; a null for either throws at construction.
			if(mEditText==null || mContext==null ){
				throw new IllegalArgumentException("EditText和Context都不能为空");
			}
			mMaxLength = 30;
			mType = type;
		}
		
		public void setMaxLength(int maxLength){
			mMaxLength = maxLength;
		}
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// The current text with the replaced range swapped for the incoming source is
			// measured. If it exceeds mMaxLength, the insertion is rejected as a whole; otherwise
			// it is accepted unchanged.
			String text = source.subSequence(start, end).toString();
			String oldText = dest.toString(); 
			if(oldText != null)
				text =  oldText.substring(0, dstart) + text + oldText.substring(dend);
			
			int length = 0;
			// Type 1 measures bytes, type 2 counts Chinese characters, and any other type uses the
			// plain length.
			if(mType==1){
				length = TextLengthUtils.getByteLength( text );
			}
			else if(mType==2){
				length = TextLengthUtils.getChineseCharCount(text);
			}
			else{
				length = text.length();
			}
			// An edit that goes over the limit is dropped as a whole, not cut short. For example,
			// with 29 counted and a limit of 30, a two-character paste is rejected. Deletions
			// always pass, because their source is already empty.
			if(length > mMaxLength){
				return "";
			}else{
				return source;
			}
		}
		
	}

}
