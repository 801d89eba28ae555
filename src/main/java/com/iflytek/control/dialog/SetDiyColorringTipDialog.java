/*
 * Asks the user to confirm setting a work as a ring, with a formatted title and a tip. For works
 * that are not the user's own, the tip appends fee text and an icon chosen by the operation type.
 * OK and cancel both dismiss the dialog, tell the listener with the same id string, and log
 * analytics. show() reports a stat as well.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.business.contract.RingContract;
import com.iflytek.stat.StatInfo;
import com.iflytek.ui.helper.IconHelper;
import com.iflytek.utility.AnalyticsUtil;
import com.iflytek.voiceshow.R;

public class SetDiyColorringTipDialog extends BaseDialog implements
		View.OnClickListener {
	private boolean mIsUserWork = false;

	private Context mContext;
	private TextView mOkBtn;
	private View mCancelBtn;

	private String mWkName;
	private String mRingName;

	// 2代表炫铃， 1代表彩铃
	private int mOptType;

	private RingContract.TextResultListener mListener;

	@Override
	public void setAnalyseParam(StatInfo statinfo) {
		super.setAnalyseParam(statinfo);
		if (null != mStatInfo) {
			mStatInfo.loc = mStatInfo.loc + "|设置彩铃框";
		}
	}

	public SetDiyColorringTipDialog(Context context, String wkName,
			boolean iswork, int opttype, RingContract.TextResultListener listener) {
		super(context, 26, 0);
		mContext = context;
		mWkName = wkName;
		mOptType = opttype;
		// mRingName always gets one of two literals, so it is non-null by the time onCreate checks
		// it. Any opttype other than 2 is named 彩铃.
		mRingName = (opttype == 2 ? "炫铃"
				: "彩铃");
		mListener = listener;
		mIsUserWork = iswork;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_diycolorring_dialog);

		TextView title = (TextView) findViewById(R.id.title);
		TextView tip = (TextView) findViewById(R.id.set_diyring_tip);

		mOkBtn = (TextView) findViewById(R.id.dlg_ok);
		mCancelBtn = findViewById(R.id.dlg_cancel);

		mOkBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);

		if (null != mRingName) {
			title.setText(String.format(
					mContext.getString(R.string.set_diyring_title), mWkName,
					mRingName));
		} else {
			title.setVisibility(View.GONE);
		}
		// A user's own work replaces the tip with a fixed string. Otherwise the tip keeps its
		// layout text, and the fee text, icon and suffix are appended after it.
		if (mIsUserWork) {
			tip.setText(R.string.set_userwork_cr_tip);
		} else {
			tip.append(mContext.getString(R.string.set_diyring_fee_tip));
			// Only opttype 1 shows the color-ring icon with a fixed suffix. Type 2 and any other
			// value show the cool-ring icon followed by "的" and mRingName.
			if (mOptType == 1) {
				tip.append(IconHelper.getInstance().getColorRingIcon(mContext));
				tip.append("标识的铃声");
			} else {
				tip.append(IconHelper.getInstance().getCoolRingIcon(mContext));
				tip.append(String.format("的%s", mRingName));
			}

		}

	}

	@Override
	public void onClick(View v) {
		if (v == mOkBtn) {
			// The listener hears the result before the dialog is dismissed. A null listener just
			// skips the callback, and the dismiss and stats still run.
			if (mListener != null) {
				mListener.onTextSuccess("dialog_id_set_cr_tip");
			}
			dismiss();
			AnalyticsUtil.onEvent(mContext, "click_lvzuan_set_ok");
			analyseUserOptStatSafe(mStatInfo, "202");
		} else if (v == mCancelBtn) {
			if (mListener != null) {
				mListener.onTextFailed("dialog_id_set_cr_tip");
			}
			dismiss();
			AnalyticsUtil.onEvent(mContext, "click_lvzuan_set_cancel");
			analyseUserOptStatSafe(mStatInfo,
					"203");
		}
	}

	@Override
	public void show() {
		super.show();
		analyseUserOptStatSafe(mStatInfo, "225");
	}

}
