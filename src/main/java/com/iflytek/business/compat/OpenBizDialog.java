/*
 * Shows a confirm dialog with an optional fee tip and subtitle. Each text is hidden when blank and
 * otherwise aligned with the given gravity, and the single button only closes the dialog.
 */
package com.iflytek.business.compat;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.dialog.BaseDialog;
import com.iflytek.voiceshow.R;

public class OpenBizDialog extends BaseDialog implements View.OnClickListener{

	public OpenBizDialog(Context context,String feeTip,String subTitle,int gravity) {
		super(context, 26, 0);
		setContentView(R.layout.remind_open_biz_dialog_layout);
		findViewById(R.id.sure_open_btn).setOnClickListener(this);
		TextView feeTipTv = (TextView) findViewById(R.id.fee_tip_tv);
		
		// StringUtils.isBlank decides visibility, so a blank fee tip hides its view instead of
		// leaving an empty gap.
		if (StringUtils.isBlank(feeTip)) {
			feeTipTv.setVisibility(View.GONE);
		}else {
			feeTipTv.setVisibility(View.VISIBLE);
			feeTipTv.setGravity(gravity);
			feeTipTv.setText(feeTip);
		}
		
		TextView subTitleTv = (TextView) findViewById(R.id.remind_sub_title_tx);
		if (StringUtils.isBlank(subTitle)) {
			subTitleTv.setVisibility(View.GONE);
		}else {
			subTitleTv.setVisibility(View.VISIBLE);
			subTitleTv.setGravity(gravity);
			subTitleTv.setText(subTitle);
		}
		
	}
	
	/**
	 * Works only after the constructor has set the content view, since the button is looked up
	 * there.
	 */
	public void setButtonText(String btnText) {
		((TextView)findViewById(R.id.sure_open_btn)).setText(btnText);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// The button reports no result to the caller; it only dismisses.
		case R.id.sure_open_btn:
			dismiss();
			break;
		}
	}

}
