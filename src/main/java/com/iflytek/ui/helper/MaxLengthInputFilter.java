/*
 * Input filter that rejects an edit when the resulting text would exceed a length limit, counted
 * in bytes, Chinese characters or plain characters according to lengthMode. The limit comes from
 * RingConfig at construction and can be replaced with setMaxLength.
 */
package com.iflytek.ui.helper;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.common.utils.TextLengthUtils;
import com.iflytek.utility.AppLog;
import com.iflytek.voiceshow.R;

public class MaxLengthInputFilter implements InputFilter {

	private EditText editText;
	private Context context;
	private int maxLength;
	private int lengthMode;
	
	public MaxLengthInputFilter(EditText editText, Context context, int lengthMode) {
		this.editText = editText;
		this.context = context;
		
		if (editText == null || context == null) {
			throw new IllegalArgumentException("EditText和Context都不能为空");
		}
		
		maxLength = RingConfig.getInstance().getRingMaxLength(this.context);
		this.lengthMode = lengthMode;
	}
	
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		
		String input = source.subSequence(start, end).toString();
		String curText = dest.toString();
		if (curText != null) {
			// The check runs on the existing text with the replaced range swapped for the new input.
			input = curText.substring(0, dstart) + input + curText.substring(dend);
		}

		// 计算文字长度：1 按字节，2 按中文字数，其他按字符数
		int length;
		if (lengthMode == 1) {
			length = TextLengthUtils.getByteLength(input);
		} else if (lengthMode == 2) {
			length = TextLengthUtils.getChineseCharCount(input);
		} else {
			length = input.length();
		}
		
		// 如果文字长度不超过限制，放行事件
		if (length <= maxLength) {
			// Returning source accepts the edit unchanged.
			return source;
		}
		
		// 超出限制时丢弃本次输入
		AppLog.logError("HelperLog", "文字长度超出时文字的内容：" + input);
		String tip = String.format(context.getString(R.string.max_input_tip), maxLength);
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
		// The whole insertion is dropped rather than truncated: with maxLength 10 in
		// plain-character mode and 9 characters present, pasting "xy" gives 11 and inserts
		// nothing.
		source = "";
		return source;
	}

}
