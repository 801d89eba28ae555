package com.iflytek.utility;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.common.utils.TextLengthUtils;
import com.iflytek.voiceshow.R;

/**
 * Keeps an edit field within a length limit counted by TextLengthUtils.getByteLength (a Chinese
 * character counts 1, two single-byte characters count 1): text beyond the limit is cut from the
 * end with a toast, and the cursor goes to the end.
 */
public class LengthLimitTextWatcher implements TextWatcher {

    private final Activity activity;
    private final EditText editText;
    private final int maxLength;

    public LengthLimitTextWatcher(Activity activity, EditText editText, int maxLength) {
        this.activity = activity;
        this.editText = editText;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (TextLengthUtils.getByteLength(text) <= maxLength) {
            return;
        }
        while (text.length() > 0 && TextLengthUtils.getByteLength(text) > maxLength) {
            text = text.substring(0, text.offsetByCodePoints(text.length(), -1));
        }
        // setText calls this watcher again with text that now fits.
        editText.setText(text);
        editText.setSelection(text.length());
        Toast.makeText(activity, String.format(activity.getString(R.string.max_input_tip), maxLength),
                Toast.LENGTH_SHORT).show();
    }
}
