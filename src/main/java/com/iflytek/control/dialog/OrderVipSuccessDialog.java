/*
 * Shows a confirmation dialog after a membership order succeeds, in one of two modes. In the
 * immediate mode it shows a title only and hides the tip line. In any other mode it builds a tip
 * saying when the ring takes effect and colours that time. The constructor stores the mode, the
 * effect time and a ring name derived from the ring type, and onCreate reads them to fill the
 * layout. The OK button closes the dialog and logs a stat event tagged by setAnalyseParam.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.stat.StatInfo;
import com.iflytek.voiceshow.R;

/**
 * <strong>开通个人会员成功的提示框</strong>
 */
public class OrderVipSuccessDialog extends BaseDialog implements View.OnClickListener {
	
	/**即时开通业务成功提示**/
	public final static int SHOW_MODE_REAL_TIME = 1;
	/**业务已经提交，稍后生效**/
	public final static int SHOW_MODE_SYNC_TASK = 2;
	
	private Context mContext;
	/**显示模式，即时生效或者同步任务**/
	private int mMode;
	/**生效时间**/
	private String mEffectTime;
	
	private String mRingName;
	
	public OrderVipSuccessDialog(Context context, int mode, String effectTime, int ringType) {
		super(context, 26, 0);
		this.mContext = context;
		this.mMode = mode;
		this.mEffectTime = effectTime;
		// Ring type 2 picks the first name; every other value, including unknown types, falls back
		// to the second.
		if (ringType == 2) {
			mRingName = "炫铃";
		} else {
			mRingName = "彩铃";
		}
		// A touch outside the window does not close the dialog.
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void setAnalyseParam(StatInfo statInfo) {
		super.setAnalyseParam(statInfo);
		// The location tag is appended only when a stat info is present, so a null one is skipped.
		if (null != mStatInfo) {
			mStatInfo.loc += "|开通个彩成功框";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_order_vip_success);
		String title = null;
		TextView titleTv = (TextView) findViewById(R.id.order_vip_success_title_tv);
		TextView tipTv = (TextView) findViewById(R.id.order_vip_success_tip_tv);
		findViewById(R.id.order_vip_success_ok_tv).setOnClickListener(this);
		// Any mode other than SHOW_MODE_REAL_TIME takes the deferred branch, not only
		// SHOW_MODE_SYNC_TASK.
		if (mMode == SHOW_MODE_REAL_TIME) {
			title = mContext.getString(R.string.order_vip_success_title);
			tipTv.setVisibility(View.GONE);
		} else {
			// A blank effect time is replaced with a default duration, so the formatted tip and
			// the highlight always have text to show.
			if (StringUtils.isBlank(mEffectTime)) {
				mEffectTime = "30分钟";
			}
			title = mContext.getString(R.string.sync_order_biz_success_title);
			
			String tip = mContext.getString(R.string.sync_order_biz_success_tip, mEffectTime, mRingName, mRingName);
			// The last occurrence of the effect time is coloured: a 4-character time found at
			// index 10 gets a span over 10 to 14. If the time is not found, the tip view keeps its
			// layout text and visibility.
			int startIndex = tip.lastIndexOf(mEffectTime);
			if (startIndex != -1) {
				int intColor = mContext.getResources().getColor(R.color.set_colorring_effecttime_color);
				SpannableString spannableString = new SpannableString(tip);
				spannableString.setSpan(new ForegroundColorSpan(intColor), startIndex, startIndex + mEffectTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tipTv.setText(spannableString);
				tipTv.setVisibility(View.VISIBLE);
			}
		}
		titleTv.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_vip_success_ok_tv:
			dismiss();
			analyseUserOptStatSafe(mStatInfo, "16"); // -打点-
			break;

		default:
			break;
		}
	}

}
