package com.iflytek.common.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.common.utils.TextLengthUtils;
import com.iflytek.phresanduser.R;

/**
 * Length limit for an edit field. The count mode is that of MaxLengthInputFilter: 1 counts by
 * TextLengthUtils.getByteLength, 2 by getChineseCharCount, any other value counts characters.
 * Typed or pasted text is cut so that the field stays within the limit; when something is cut a
 * toast tells the limit, unless setShowToast(false). The field itself is read through dest.
 */
public class LengthLimitFilter implements InputFilter {

	private final Context context;
	private final int countMode;
	private final int maxLength;
	private boolean showToast = true;

	public LengthLimitFilter(EditText editText, Context context, int countMode, int maxLength) {
		this.context = context;
		this.countMode = countMode;
		this.maxLength = maxLength;
	}

	public void setShowToast(boolean showToast) {
		this.showToast = showToast;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
			int dstart, int dend) {
		String kept = dest.subSequence(0, dstart).toString()
				+ dest.subSequence(dend, dest.length()).toString();
		String input = source.subSequence(start, end).toString();
		if (count(kept + input) <= maxLength) {
			return null;
		}
		int fit = input.length();
		while (fit > 0 && count(kept + input.substring(0, fit)) > maxLength) {
			fit--;
		}
		if (showToast) {
			Toast.makeText(context, String.format(context.getString(R.string.max_input_tip), maxLength),
					Toast.LENGTH_SHORT).show();
		}
		return source.subSequence(start, start + fit);
	}

	private int count(String text) {
		if (countMode == 1) {
			return TextLengthUtils.getByteLength(text);
		} else if (countMode == 2) {
			return TextLengthUtils.getChineseCharCount(text);
		}
		return text.length();
	}
}
