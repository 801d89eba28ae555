/*
 * Asks the user to dial a service number to turn on the ring feature. The constructor maps the
 * ring type to a dial number and a ring name. onCreate inflates the shared open-ring layout, hides
 * its fee line, gives the OK button more width and fills in the texts. OK opens the dialer and
 * cancel only closes. Showing the dialog, OK and cancel each log their own stat event.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.stat.StatInfo;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.voiceshow.R;

/**
 * <strong>要求用户拨打会员中心电话开通彩铃的提示框</strong>
 */
public class PleaseCallOpenColorringDialog extends BaseDialog implements
		View.OnClickListener {
	private TextView mTitleTV;
	private TextView mDesTV;
	private TextView mOkBtn;
	private View mCancelBtn;
	
	private String mRingName = null;
	
	private String mIVRPhoneNumber;
	private String mWkName;
	
	private Context mContext;

	public PleaseCallOpenColorringDialog(Context context, int ringType,
			String wkName) {
		super(context, 26, 0);
		mContext = context;
		// Types 1, 2 and 3 map to a number. Any other type gives an empty string, which leads to a
		// bare "tel:" URI and texts without a number.
		mIVRPhoneNumber = getIVRPhoneNumber(ringType);
		if (ringType == 2) {
			mRingName = "炫铃";
		} else {
			mRingName = "彩铃";
		}
		mWkName = wkName;
	}
	
	@Override
	public void setAnalyseParam(StatInfo statInfo) {
		super.setAnalyseParam(statInfo);
		if (null != mStatInfo) {
			mStatInfo.loc += "|拨打电话开通彩铃框";
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_ring_dialog);

		mTitleTV = (TextView) findViewById(R.id.title);
		mDesTV = (TextView) findViewById(R.id.open_ring_only_desc);
		View fee = findViewById(R.id.open_fee1);
		fee.setVisibility(View.GONE);
		mOkBtn = (TextView) findViewById(R.id.dlg_ok);
		mCancelBtn = findViewById(R.id.dlg_cancel);
		((LinearLayout.LayoutParams) mOkBtn.getLayoutParams()).weight = 3;
		
		mOkBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);

		initView();

	}

	private void initView() {
		String title = getContext().getString(R.string.open_ring_title,
				mRingName);
		String desc = null;
		// With a null or empty name, the description is built inline from the number and the ring
		// name. Otherwise the resource format receives ring name, name and ring name, in that
		// order.
		if (TextUtils.isEmpty(mWkName)) {
			desc = "请先拨打" + mIVRPhoneNumber + "开通" + mRingName + "功能";
		} else {
			desc = getContext().getString(R.string.open_ring_desc, mRingName,
					mWkName, mRingName);
		}

		mTitleTV.setText(title);
		mDesTV.setText(desc);
		// The arguments go in as number, then ring name, and must match the order of the
		// placeholders in the resource string.
		String btnText = String.format(
				mContext.getString(R.string.open_ring_by_caller_btn_tip),
				mIVRPhoneNumber, mRingName);
		mOkBtn.setText(btnText);

	}

	@Override
	public void onClick(View view) {
		if (view == mOkBtn) {
			Intent intent = new Intent();
			// The dial action only opens the dialer with the number filled in; it does not place
			// the call.
			intent.setAction("android.intent.action.DIAL");
			intent.setData(Uri.parse("tel:" + mIVRPhoneNumber));
			
			// An AnimationActivity starts the dialer with push animations; any other context uses
			// a plain startActivity.
			if (mContext instanceof AnimationActivity) {
				((AnimationActivity) mContext).startActivity(intent,
						R.anim.push_left_in, R.anim.push_right_out);
			} else {
				mContext.startActivity(intent);
			}
			dismiss();
			analyseUserOptStatSafe(mStatInfo, "221"); // -打点-
		}
		else if(view == mCancelBtn){
			dismiss();
			analyseUserOptStatSafe(mStatInfo, "15"); // -打点-
		}
	}
	
	private String getIVRPhoneNumber(int ringType) {
		if (ringType == 1) {
			return "12530222";
		} else if (ringType == 2) {
			return "10010";
		} else if (ringType == 3) {
			return "10000";
		} else {
			return "";
		}
	}
	
	@Override
	public void show() {
		// The display event is logged after the dialog has actually been shown.
		super.show();
		analyseUserOptStatSafe(mStatInfo, "227"); // -打点-
	}
	
}
