/*
 * Shows a success notice made of two text resources with the icon span between them. It is built
 * on the first show() and closed by its single button. dismiss() discards the MyDialog, so showing
 * it again inflates a fresh layout and the appended text is not repeated.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.ui.helper.IconHelper;
import com.iflytek.voiceshow.R;

/**
 * 免费下载使用铃声成功的提示框
 * 
 */
public class FreeGetTipDialog implements View.OnClickListener {

	private MyDialog mDialog;
	private Context mContext;
	private String mTip;

	public FreeGetTipDialog(Context context, String tip) {
		mContext = context;
		mTip = tip;
	}

	private void createDialog() {
		LayoutInflater layoutInflate = LayoutInflater.from(mContext);
		View freeActivityTipView = layoutInflate.inflate(R.layout.free_get_tip_layout, null);
		TextView freeActivityDescView1 = (TextView) freeActivityTipView.findViewById(R.id.free_activity_des_view);
		freeActivityDescView1.append(mContext.getString(R.string.free_get_success_tip1));
		Spanned iconSpan = IconHelper.getInstance().buildIconSpan(mContext);
		// Appends keep their order, so the icon sits between the two tip strings.
		freeActivityDescView1.append(iconSpan);
		freeActivityDescView1.append(mContext.getString(R.string.free_get_success_tip2));
		
		Button submitBtn = (Button) freeActivityTipView.findViewById(R.id.get_free_activity_btn);
		submitBtn.setOnClickListener(this);
		mDialog = new MyDialog(mContext);
		mDialog.setContentView(freeActivityTipView);
	}


	public void show() {
		// 如果内存中当前不存在弹出dialog
		if (null == mDialog) {
			createDialog();
		}
		mDialog.show();
	}

	public void dismiss() {
		if (null != mDialog) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public void onClick(View view) {
		int id= view.getId();
		switch (id) {
		case R.id.get_free_activity_btn:
			dismiss();
			break;
		}
	}
}
