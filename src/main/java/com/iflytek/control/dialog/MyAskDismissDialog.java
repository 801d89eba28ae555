/*
 * A dialog that swallows the search key and tells an optional CancelDialogListener when back is
 * pressed. The default back handling still runs afterwards.
 */
package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public class MyAskDismissDialog extends Dialog
{
	private CancelDialogListener mListener;

	public MyAskDismissDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public MyAskDismissDialog(Context context)
	{
		super(context);
	}
	
	public void setDownloadDialogListener(CancelDialogListener listener)
	{
		mListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// Returning true consumes the search key, so it never reaches the default handling.
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			case KeyEvent.KEYCODE_BACK:
				if (mListener != null)
				{
					mListener.onKeyBack();
				}
		}
		return super.onKeyDown(keyCode, event);
	}

	public interface CancelDialogListener
	{
		public void onKeyBack();
	}
}
