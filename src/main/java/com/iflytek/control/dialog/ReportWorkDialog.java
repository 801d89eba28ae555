/*
 * Offers three preset report reasons, an "other" option and cancel for a ring item. Like the
 * free-text dialog, it owns a Volley queue that is started on the first show and stopped on
 * dismiss. A preset sends its reason string from resources as a WorkReportRequest. "Other" opens a
 * ReportOtherReasonDialog for the same item and closes this one. Responses show a toast and close
 * the dialog on success.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.rptwork.WorkReportRequest;
import com.iflytek.voiceshow.R;

public class ReportWorkDialog implements DialogInterface.OnCancelListener, View.OnClickListener,
		CustomProgressDialog.OnTimeoutListener, RequestBridge.RequestCallback {

	private Context mContext;

	private RingResItem mRingItem;

	protected CustomProgressDialog mWaitDialog;

	private MyDialog mDialog;

	private RequestQueue mRequestQueue;

	public ReportWorkDialog(Context context, RingResItem ringItem) {
		mContext = context;
		mRingItem = ringItem;
		mRequestQueue = Volley.newRequestQueue(mContext);
	}

	private void createDialog() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.report_work_dialog, null);
		view.findViewById(R.id.report0).setOnClickListener(this);
		view.findViewById(R.id.report1).setOnClickListener(this);
		view.findViewById(R.id.report2).setOnClickListener(this);
		view.findViewById(R.id.report_other).setOnClickListener(this);
		view.findViewById(R.id.select_cancel).setOnClickListener(this);
		TextView titleTv = (TextView) view.findViewById(R.id.title);
		// With an item, its title is put into the format string; a null item gets the generic
		// title.
		titleTv.setText(mRingItem != null ? String.format(
				mContext.getString(R.string.report_title), mRingItem.getTitle())
				: mContext.getString(R.string.report_title0));
		mDialog = new MyDialog(mContext);
		mDialog.setContentView(view);
	}

	public void show() {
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
		mRequestQueue.stop();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.report0:
			String content0 = mContext.getString(R.string.report_reason0);
			reportRequest(content0);
			break;
		case R.id.report1:
			String content1 = mContext.getString(R.string.report_reason1);
			reportRequest(content1);
			break;
		case R.id.report2:
			String content2 = mContext.getString(R.string.report_reason2);
			reportRequest(content2);
			break;
		case R.id.report_other:
			// The free-text dialog, which has its own queue, is shown before this one is
			// dismissed.
			new ReportOtherReasonDialog(mContext, mRingItem).show();
			dismiss();
			break;
		case R.id.select_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	private void reportRequest(String msg) {
		// Without an item or item id, a preset click sends nothing and the dialog stays open.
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
		// Any earlier wait dialog is closed first, so a second click does not leave two on screen.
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
			// Cancels every queued request carrying this fixed tag.
			mRequestQueue.cancelAll(232);
		}
	}

	@Override
	public void onVolleyResponse(BaseResult result, int requestType,
			boolean resultCache) {
		dismissWaitDialog();

		// A cached result only prompts a retry toast and leaves the dialog open for another
		// choice.
		if (resultCache) {
			Toast.makeText(mContext, R.string.network_exception_retry_later,
					Toast.LENGTH_LONG).show();
		} else {
			// Success dismisses the dialog and stops the queue; on failure it stays open, and
			// either way the server's description is shown.
			if (result.requestSuccess()) {
				dismiss();
			}

			Toast.makeText(mContext, result.getReturnDesc(),
					Toast.LENGTH_LONG).show();
		}
	}
}
