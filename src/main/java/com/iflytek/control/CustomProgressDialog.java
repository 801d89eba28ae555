/*
 * Progress dialog with an optional timeout: showing it schedules a delayed message, and if the
 * dialog is still showing when that message arrives it is dismissed and the listener gets the
 * dialog and its id. A timeout of 0 means DEFAULT_TIMEOUT, a negative one turns the timeout off,
 * and dismiss cancels the pending message.
 */
package com.iflytek.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.iflytek.voiceshow.R;

public class CustomProgressDialog extends Dialog {
	
	public static final int DEFAULT_TIMEOUT = 30000;

	public interface OnTimeoutListener {
		void onTimeout(CustomProgressDialog dialog, int id);
	}

	private OnTimeoutListener mTimeoutListener = null;
	private int mTimeout = -1;
	private int mId;

	/**
	 * Built with the dialog, so it runs on the Looper of the thread that creates the dialog.
	 */
	private Handler mTimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				onTimeout();
				break;
			}
		}
	};
	public static final int getDefaultTimeout(){
		return DEFAULT_TIMEOUT;
	}
	public CustomProgressDialog(Context context) {
		this(context, 0);
	}

	public CustomProgressDialog(Context context, int timeout) {
		super(context);
		mTimeout = timeout;
	}

	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	/**
	 * Restarts the countdown from now with the stored mTimeout, after mapping 0 to the default.
	 */
	public void updateTimeout(int timeout) {
		if (mTimeout == 0) {
			mTimeout = DEFAULT_TIMEOUT;
		}

		if (mTimeout > 0) {
			mTimeoutHandler.removeMessages(0);
			mTimeoutHandler.sendEmptyMessageDelayed(0, mTimeout);
		}
	}

	/**
	 * set the id of progress dialog
	 * 
	 * @param id
	 *            identifier
	 */
	public void setDialogId(int id) {
		mId = id;
	}

	public int getDialogId() {
		return mId;
	}

	public void setOnTimeoutListener(OnTimeoutListener l) {
		mTimeoutListener = l;
	}

	@Override
	public void show() {
		if (mTimeout == 0) {
			mTimeout = DEFAULT_TIMEOUT;
		}

		if (mTimeout > 0) {
			mTimeoutHandler.sendEmptyMessageDelayed(0, mTimeout);
		}

		super.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		// Color 0 is fully transparent, so only the layout's own content shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	private void onTimeout() {
		// Without a listener the dialog stays open when the timeout fires.
		if (mTimeoutListener != null && isShowing()) {
			dismiss();
			mTimeoutListener.onTimeout(this, mId);
		}
	}

	@Override
	public void dismiss() {
		mTimeoutHandler.removeMessages(0);

		// Exceptions from the platform dismiss are swallowed, so calling this when the window is
		// gone does not throw.
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}
}
