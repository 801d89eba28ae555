/*
 * An untitled dialog with a transparent background that inflates the noticeme layout and fills two
 * tips. The first tip is two strings with an app icon between them, and the second formats a
 * string with the coloring text from the SessionManager config. OK and cancel both just dismiss
 * the dialog, and no result is reported to anyone.
 */
package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.ui.SessionManager;
import com.iflytek.ui.helper.IconHelper;
import com.iflytek.voiceshow.R;

public class NoticeMeDialog extends Dialog implements OnClickListener {
	private TextView mNoticeTip, mNoticeTip2;
	private TextView mOKBtn, mCancelBtn;
	private Context mContext;

	public NoticeMeDialog(Context context) {
		super(context, R.style.ListDialog_Theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackgroundColor(0x00000000);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater inf = LayoutInflater.from(mContext);
		View view = inf.inflate(R.layout.noticeme, null);
		mNoticeTip = (TextView) view.findViewById(R.id.noticeme_tip);
		mNoticeTip2 = (TextView) view.findViewById(R.id.noticeme_tip2);
		mOKBtn = (TextView) view.findViewById(R.id.ok_btn);
		mCancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
		setContentView(view);
		mOKBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		
		// Built with successive appends so that the icon from IconHelper sits between the two
		// strings.
		mNoticeTip.append(mContext.getString(R.string.unsupport_diyring_desc1));
		mNoticeTip.append(IconHelper.getInstance().getIcon(mContext));
		mNoticeTip.append(mContext.getString(R.string.unsupport_diyring_desc2));
		
		// The format placeholder receives the configured coloring text, the same value
		// OpenvipListAdapter puts into its second row.
		mNoticeTip2.setText(String.format(mContext.getString(R.string.unsupport_diyring_desc3), 
				SessionManager.getInstance().getConfigInfo().getColoringStr(mContext)));
	}

	@Override
	public void onClick(View v) {
		if (v == mOKBtn || v == mCancelBtn) {
			dismiss();
		} 
	}
}
