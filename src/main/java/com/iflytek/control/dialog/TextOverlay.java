/*
 * Shows a short text in a window laid over the app that cannot take focus or touches, and hides it
 * one second after the last setText or setVisibility call. Each call cancels the pending hide
 * message and queues a new one, so rapid updates keep it visible. removeView detaches the window
 * added in the constructor.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.voiceshow.R;

public class TextOverlay {
	private WindowManager mWindowManager;
	private TextView txtOverlay;
	/**
	 * Message 0 is the hide timer; it only makes the text invisible and leaves the window
	 * attached.
	 */
	private Handler mDelayHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (txtOverlay != null) {
				txtOverlay.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * 悬浮显示
	 */
	public TextOverlay(Context ct) {
		mWindowManager = (WindowManager) ct.getSystemService(Context.WINDOW_SERVICE);
		txtOverlay = (TextView) LayoutInflater.from(ct).inflate(R.layout.list_position, null);
		txtOverlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams mWindowManagerParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(txtOverlay, mWindowManagerParams);
	}

	public void setText(String text) {
		mDelayHandler.removeMessages(0);
		mDelayHandler.sendEmptyMessageDelayed(0, 1000);
		if (null != txtOverlay) {
			txtOverlay.setText(text);
		}
	}

	public void setVisibility(int visibility) {
		if (null != txtOverlay) {
			txtOverlay.setVisibility(visibility);
		}
		mDelayHandler.removeMessages(0);
		mDelayHandler.sendEmptyMessageDelayed(0, 1000);
	}

	public TextView getTextView() {
		return txtOverlay;
	}
	/**
	 * Reports GONE when there is no view.
	 */
	public int getVisibility() {
		if (null != txtOverlay) {
			return txtOverlay.getVisibility();
		}
		return View.GONE;
	}

	public void removeView() {
		if (null != mWindowManager && null != txtOverlay) {
			mWindowManager.removeView(txtOverlay);
		}
	}
}
