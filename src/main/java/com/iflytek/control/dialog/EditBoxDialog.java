/*
 * An AlertDialog holding a single EditText capped at 12 characters, with save and give-up buttons
 * that forward to an OnEditDialogListener. init() runs from each constructor. The three-argument
 * constructor stores the title before init() applies it; the other two leave mTitle null. Button
 * presses arrive in onClick, which routes them by the AlertDialog button constant.
 */
package com.iflytek.control.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.iflytek.voiceshow.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditBoxDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnEditDialogListener {
		void onOk(EditBoxDialog dialog, String content);

		void onNetrual(EditBoxDialog dialog, String content);

		void onCancel(EditBoxDialog dialog);
	}

	private Context mContext;
	private OnEditDialogListener mListener;
	private EditText mEditBox;
	private String mTitle;

	public EditBoxDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}

	public EditBoxDialog(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public EditBoxDialog(Context context, boolean cancelable, String title,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mTitle = title;
		mContext = context;
		init();
	}

	public void setListener(OnEditDialogListener listener) {
		mListener = listener;
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.editbox_dialog_layout, null);
		setView(view);
		this.setTitle(mTitle);

		mEditBox = (EditText) view.findViewById(R.id.edit_box);
		mEditBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the final character is removed. Editing s here calls afterTextChanged
				// again, so a longer paste is trimmed one character per pass until 12 remain, and
				// it loses its tail.
				if (s.length() > 12) {// 限制最大字数
					s.delete(s.length() - 1, s.length());
				}
			}
		});
		setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.save_title), this);
		setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getString(R.string.giveup), this);
	}
	
	public boolean isCN(char c) {
	    // Matches one character in the CJK unified ideograph range U+4E00 to U+9FA5; the pattern
	    // is recompiled on every call.
	    Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
	    Matcher matcher = pattern.matcher(c + "" );
	    return matcher.find();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Save (positive) and neutral both hand the current text to onNetrual, and onOk is never
		// called from here; give-up passes no text.
		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:
			if (mListener != null) {
				mListener.onNetrual(this, mEditBox.getText().toString());
			}
			break;
		case AlertDialog.BUTTON_NEGATIVE:
			if (mListener != null) {
				mListener.onCancel(this);
			}
			break;
		case AlertDialog.BUTTON_NEUTRAL:
			if (mListener != null) {
				mListener.onNetrual(this, mEditBox.getText().toString());
			}
			break;
		}
	}
}
