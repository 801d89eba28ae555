package com.iflytek.utility;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.iflytek.voiceshow.R;

/**
 * Pointing the user at an edit field: focus it with the keyboard shown, or also shake it when its
 * input was rejected.
 */
public class ViewHelper {

    public static void focusView(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showError(EditText editText) {
        editText.startAnimation(AnimationUtils.loadAnimation(editText.getContext(), R.anim.shake));
        focusView(editText);
    }
}
