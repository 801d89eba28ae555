/*
 * A base dialog with the ListDialog theme, no title bar and a fully transparent window background.
 * It gives subclasses a back-key hook and long-duration toast helpers.
 */
package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.iflytek.voiceshow.R;

public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context,R.style.ListDialog_Theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackgroundColor(0x00000000);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The hook runs before super, so a subclass can react while the dialog is still open;
			// the default back handling then continues.
			onKeyBackDown();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onKeyBackDown() {
	}
	
	protected void toast(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
	}
	
	protected void toast(int msgId) {
		Toast.makeText(getContext(), msgId, Toast.LENGTH_LONG).show();
	}
}
