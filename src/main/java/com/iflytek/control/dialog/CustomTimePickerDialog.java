package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog that hosts a TimePickAdapter hour wheel. Only its type is used: TimePickAdapter takes
 * its owner dialog as the first constructor argument.
 */
public class CustomTimePickerDialog extends Dialog {

	public CustomTimePickerDialog(Context context) {
		super(context);
	}
}
