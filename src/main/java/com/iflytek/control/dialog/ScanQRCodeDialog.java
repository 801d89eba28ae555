/*
 * Shows a title-less dialog with the scan_qrcode layout on a transparent background; tapping the
 * content or outside it dismisses the dialog.
 */
package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.iflytek.voiceshow.R;

public class ScanQRCodeDialog extends Dialog implements android.view.View.OnClickListener{

	public ScanQRCodeDialog(Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().getDecorView().setBackgroundColor(0x00000000);
		mContext=context;
		init();
	}

	private Context mContext;
	
	private void init(){
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.scan_qrcode, null);
		this.setContentView(contentView);
		contentView.setOnClickListener(this);
		this.setCanceledOnTouchOutside(true);
	}
	
	@Override
	public void onClick(View v) {
		this.dismiss();
	}
	
}
