/*
 * Shows a coin-reward toast whose top sits half of the leftover screen height below the top edge.
 * appendToast throttles through a shared static timestamp, so it shows at most one toast per 30
 * seconds. saveWorkSucessToast shows one without checking or updating that timestamp. Both build
 * the toast through makeToast, which returns nothing until mScreenHeight has been set to a
 * positive value.
 */
package com.iflytek.control;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.common.utils.DensityUtils;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.AppLog;
import com.iflytek.voiceshow.R;

public class RecvMoneyToast {

	/** 弹出toast的时间限制 */
	public static final int TWO_TOAST_MIN_INTERVAL = 30000; // 单位毫秒
	/**
	 * Starting at -1 lets the first appendToast call pass the interval check.
	 */
	private static long mLastToastTime = -1;
	public static int mScreenHeight = 0;
	
	/**显示Toast，并加入时间控制
	 * @param context Toast的context
	 */
	public static final void appendToast(Context context, int coinsGet) {
		long now = System.currentTimeMillis();
		if (now - mLastToastTime > TWO_TOAST_MIN_INTERVAL) {
			mLastToastTime = now;
			showToast(context, coinsGet);
		} else {
			AppLog.logDebug("toast", "时间间隔小于30秒，忽略该toast，金币数：" + coinsGet);
		}
	}
	
	public static final void saveWorkSucessToast(Context context, int coinsGet) {
		showToast(context, coinsGet);
	}

	private static final void showToast(Context context, int coinsGet) {
		// A null context falls back to the application instance.
		Toast toast = makeToast(context==null ? MyApplication.getInstance() : context, coinsGet);
		if (toast != null) {
			toast.show();
		}
	}
	
	private static final Toast makeToast(Context context, int coinsGet) {
		Toast toast = null;
		if (coinsGet <= 0 || mScreenHeight <= 0) {
			return null;
		} else {
			toast = new Toast(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.recv_money_toast, null);
			String text = String.format("恭喜哟\n已获得%d金币", coinsGet);
			((TextView)layout.findViewById(R.id.toast_text)).setText(text);
			toast.setView(layout);
	        int height = DensityUtils.dipToPixels(105, context);
			// The top offset is half of what remains after 105 dip; e.g. with mScreenHeight 1920
			// and 105 dip converting to 315px, y is (1920 - 315) / 2 = 802.
			toast.setGravity(Gravity.TOP, 0, (mScreenHeight - height) / 2);
			toast.setDuration(Toast.LENGTH_LONG);
	        return toast;
		}
	}
	
	
	
}
