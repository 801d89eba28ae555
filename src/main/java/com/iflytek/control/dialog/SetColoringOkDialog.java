/*
 * Shows a confirmation dialog whose tip text is either supplied by the caller or built from a
 * string resource using the name, the work name and the effect time. The constructor fixes all of
 * the text before the view exists. onCreate then colors the effect time inside the tip. A click on
 * OK dismisses the dialog, and every click reports a stat.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.iflytek.stat.StatInfo;
import com.iflytek.voiceshow.R;

public class SetColoringOkDialog extends BaseDialog implements View.OnClickListener {
	private Context mContext;

	private View mOkBtn;

	private String mWkName;

	private String mEffecttime;

	private String mEffecttimetips;

	@Override
	public void setAnalyseParam(StatInfo statinfo) {
		super.setAnalyseParam(statinfo);
		if (null != mStatInfo) {
			mStatInfo.loc = mStatInfo.loc + "|设置彩铃成功框";
		}
	}

	public SetColoringOkDialog(Context context, String name, String wkName,
			String effectTimeTips, String effectTime) {
		super(context, 26, 0);
		mContext = context;
		mWkName = wkName;
		// A null or empty effectTime falls back to the fixed "30分钟" text, so mEffecttime is never
		// empty when onCreate searches the tip for it.
		mEffecttime = TextUtils.isEmpty(effectTime) ? "30分钟" : effectTime;

		mEffecttimetips = TextUtils.isEmpty(effectTimeTips) ? mContext
				.getString(R.string.order_work_success_tip, name, mWkName,
						mEffecttime) : effectTimeTips;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seting_success_dialog);
		TextView tip = (TextView) findViewById(R.id.tipdlgtip);

		mOkBtn = findViewById(R.id.tipdlgok);
		mOkBtn.setOnClickListener(this);

		// lastIndexOf takes the final match: with the effect time "30分钟" found at index 10, the
		// span covers 10 to 14. Caller-supplied tips that lack the effect time give -1 and are
		// shown uncolored.
		int indexEffectTime = mEffecttimetips.lastIndexOf(mEffecttime);
		if (-1 != indexEffectTime) {
			SpannableString sp = new SpannableString(mEffecttimetips);
			sp.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(
							R.color.set_colorring_effecttime_color)),
					indexEffectTime, indexEffectTime + mEffecttime.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			tip.setText(sp);
		} else {
			tip.setText(mEffecttimetips);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == mOkBtn) {
			dismiss();
		}
		// This runs for any clicked view, not only the OK button, so every click reports code 16.
		analyseUserOptStatSafe(mStatInfo, "16");
	}

}
