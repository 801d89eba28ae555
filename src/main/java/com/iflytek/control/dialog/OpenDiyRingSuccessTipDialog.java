/*
 * Wraps a MyDialog with a caller-given main tip, an optional second tip that carries an icon, and
 * an optional third tip derived from the free-flow settings in the SessionManager config. The
 * dialog is built once in the constructor and displayed by show. dismiss releases the dialog, so
 * later show calls do nothing and isShow reports false. Both the OK button and a cancel fire
 * onTipOk on the listener set with setListener.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.loadconfig.RingBusinessInfo;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.helper.IconHelper;
import com.iflytek.voiceshow.R;

public class OpenDiyRingSuccessTipDialog implements OnClickListener {
	private MyDialog mDialog = null;
	private Context mContext;

	private LayoutInflater mInf;
	private TextView mTip,mTip2;
	private TextView mTip3;
	private String mTipStr;
	private View mCancel;
	private onOpenSuccessDlgListener mListener = null;
	private boolean mShowTip2;
	private boolean mShowTip3;

	public OpenDiyRingSuccessTipDialog(Context context, String tip, boolean showtip2, boolean showtip3) {
		mContext = context;
		mTipStr = tip;
		mInf = LayoutInflater.from(mContext);
		mShowTip2 = showtip2;
		mShowTip3 = showtip3;
		creatDialog();
	}

	private void creatDialog() {
		View view = mInf.inflate(R.layout.open_diyring_success_tipdlg, null);
		mTip = (TextView) view.findViewById(R.id.tipdlgtip);
		mTip.setText(mTipStr);
		mTip2 = (TextView) view.findViewById(R.id.tipdlgtip2);
		
		mTip2.append(mContext.getString(R.string.open_diyring_success_tip1));
		mTip2.append(IconHelper.getInstance().getIcon(mContext));
		mTip2.append(mContext.getString(R.string.open_diyring_success_tip2));

		mTip3 = (TextView) view.findViewById(R.id.tipdlgtip3);
		// The third tip appears only when requested and when getOpenDiyRingSuccessTip finds a
		// matching free-flow case; a null result hides the view instead of leaving it empty.
		if (!mShowTip3) {
			mTip3.setVisibility(View.GONE);
		} else {
			String tip3 = getOpenDiyRingSuccessTip(mContext);
			if (tip3 != null) {
				mTip3.setText(tip3);
			} else {
				mTip3.setVisibility(View.GONE);
			}
		}

		mCancel = view.findViewById(R.id.tipdlgok);
		mCancel.setOnClickListener(this);
		
		if (!mShowTip2) {
			mTip2.setVisibility(View.GONE);
		}

		mDialog = new MyDialog(mContext);
		mDialog.setContentView(view);
		mDialog.setCancelable(true);
		// A cancel also counts as acknowledgement. dismiss() does not pass through this listener,
		// so the OK path notifies only once, from onClick.
		mDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onTipOk();
				}
			}
		});
	}
	
	/**
	 * Returns null unless free-flow fee is supported. It then checks the business flags in
	 * priority order: all APNs, then NET only, then WAP only. It fills in the caller number, plus
	 * the literal access type for the single-network cases, and returns null when no flag is set.
	 */
	public String getOpenDiyRingSuccessTip(Context context) {
		String tip = null;
		
		final ConfigInfo config = SessionManager.getInstance().getConfigInfo();
		boolean suportFeeFlow = config.isSupportFreeFlowFee();
		if (suportFeeFlow) {
			RingBusinessInfo bs = config.getUserBussnessInfo().getBusinessInfo();
			if (bs.isSupFreeFlowAllApn()) {
				tip = String.format(context.getString(R.string.open_diyring_with_feeflow_success_tip2), config.getCaller());
			} else if (bs.isOnlySupFreeFlowNet()) {
				tip = String.format(context.getString(R.string.open_diyring_with_feeflow_success_tip1), config.getCaller(), "NET");
			} else if (bs.isOnlySupFreeFlowWap()) {
				tip = String.format(context.getString(R.string.open_diyring_with_feeflow_success_tip1), config.getCaller(), "WAP");
			}
		}
		
		return tip;
	}

	public void show() {
		if (mDialog != null)
			mDialog.show();
	}

	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	public boolean isShow() {
		return mDialog != null && mDialog.isShowing();
	}

	@Override
	public void onClick(View v) {
		if (v == mCancel) {
			if (mListener != null) {
				mListener.onTipOk();
			}
			dismiss();
		}
	}

	public void setListener(onOpenSuccessDlgListener listener) {
		mListener = listener;
	}

	public interface onOpenSuccessDlgListener {
		public void onTipOk();
	}
}
