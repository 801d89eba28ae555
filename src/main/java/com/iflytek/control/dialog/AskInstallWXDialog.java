/*
 * A CustomAskDialog whose OK button closes the dialog and then opens a web page through an
 * ACTION_VIEW intent before notifying the inherited listener. The cancel button closes it and
 * notifies the listener.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.iflytek.voiceshow.R;

/**
 * 安装微信提示框
 *
 */
public class AskInstallWXDialog extends CustomAskDialog 
{
	public AskInstallWXDialog(Context context, String title, String msg,
			boolean showCancel)
	{
		super(context, title, msg, showCancel);
	}
	
	public AskInstallWXDialog(Context context, String title, String msg,
			String okButtonText, String cancelButton, boolean showCancel)
	{
		super(context, title, msg, okButtonText, cancelButton, showCancel);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		// Dismissing before starting the activity keeps the dialog from lingering over the opened
		// page. The listener runs last.
		case R.id.dlg_ok:
			dismiss();
			startWXInstallView();
			if(mDlgListener != null)
			{
				mDlgListener.onClickOk();
			}
			break;
		case R.id.dlg_cancel:
			dismiss();
			if(mDlgListener != null)
			{
				mDlgListener.onClickCancel();
			}
			break;
		}
	}
	
	/**
	 * 打开微信下载界面
	 */
	private void startWXInstallView()
	{
		// Any failure to start the activity, for example when nothing can handle the intent, is
		// swallowed. OK still notifies the listener.
		try
		{
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://weixin.qq.com/")));
		}
		catch (Exception ex)
		{
			return;
		}
	}
}
