/*
 * Collects a phone number, an SMS code and an optional picture code, and passes every button click
 * to a LoginContract.LoginPresenter given through setPresenter. The presenter calls back into
 * showCaptchaState, showCaptcha, showErrorRes and dismissLoading to decide which input rows are
 * visible and what the get-code button shows. Submitted numbers whose trimmed length is exactly 11
 * are kept in oldCallers and offered as autocomplete suggestions. That list is read from
 * SharedPreferences in the constructor and written back on each new addition. A handler that holds
 * the dialog only weakly opens the soft keyboard shortly after onCreate.
 */
package com.iflytek.ui.login.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.dialog.BaseDialog;
import com.iflytek.ui.login.contract.LoginContract;
import com.iflytek.voiceshow.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * onClick dereferences presenter with no null check, so setPresenter must run before any button
 * can be clicked; PhoneLoginPresenter calls it from its own constructor.
 */
public class InputCallerDialog extends BaseDialog implements View.OnClickListener, LoginContract.LoginView {
    private AutoCompleteTextView phoneEdit = null;
    private ImageView picCodeImage;
    private EditText picCodeEdit, codeEdit;
    private View okButton, cancelButton;
    private View smsCodeLayout, picCodeLayout, checkCodeLayout;
    private View changePicButton, clearButton;
    private LoginContract.LoginPresenter presenter;
    private TextView getCodeButton;
    /**
     * Previously submitted numbers in insertion order; they back the autocomplete adapter and
     * mirror the CALLER0 to CALLER(n-1) preference entries.
     */
    private List<String> oldCallers = new ArrayList<String>();

    /**
     * DialogHandler reaches the dialog through a WeakReference and drops its message if the dialog
     * has already been collected.
     */
    private Handler handler;

    private String name;

    /**
     * toggleSoftInput flips the keyboard's current state instead of forcing it open, so it is
     * posted only once, from onCreate.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public InputCallerDialog(Context context, String name) {
        // loadOldCallers reads preferences through getContext(), so it can only run after super
        // has stored the context.
        super(context, 26, 0);
        this.handler = new DialogHandler(this);
        this.name = name;
        loadOldCallers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press cancels the dialog, but a tap outside it leaves the dialog and its typed
        // input in place.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.input_caller_dialog_layout);
        TextView tv = findViewById(R.id.input_caller_title);
        // A null or blank name falls back to the default title string.
        if (StringUtils.isNotBlank(name))
            tv.setText(name);
        else
            tv.setText(R.string.phone_bind_setcoloringtitle);
        phoneEdit = (AutoCompleteTextView) findViewById(R.id.input_caller_numedit);
        // Threshold 1 lets saved numbers appear after the first typed character.
        phoneEdit.setThreshold(1);
        clearButton = findViewById(R.id.clear_edit);
        phoneEdit.addTextChangedListener(phoneTextWatcher);
        checkCodeLayout = findViewById(R.id.check_code_layout);
        smsCodeLayout = findViewById(R.id.input_caller_codeedit_layout);
        codeEdit = (EditText) findViewById(R.id.input_caller_codeedit);
        getCodeButton = (TextView) findViewById(R.id.getcode);
        // The button starts unclickable; showErrorRes makes it clickable only when the countdown
        // it receives is zero or below.
        getCodeButton.setClickable(false);
        getCodeButton.setOnClickListener(this);
        okButton = findViewById(R.id.dlg_ok);
        cancelButton = findViewById(R.id.dlg_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        picCodeLayout = findViewById(R.id.pic_code_layout);
        changePicButton = findViewById(R.id.change_pic_random_code);
        picCodeImage = (ImageView) findViewById(R.id.ran_code_pic);
        picCodeEdit = (EditText) findViewById(R.id.pic_code_et);
        changePicButton.setOnClickListener(this);
        picCodeImage.setOnClickListener(this);
        // The adapter wraps oldCallers exactly as the constructor loaded them.
        refreshAdapter();
        // Code 1024 reaches DialogHandler after 10 ms and calls showKeyboard; posting it means it
        // runs after onCreate has returned.
        handler.sendEmptyMessageDelayed(1024, 10);
    }

    @Override
    public void setPresenter(LoginContract.LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(String tips) {
        if (!isShowing()) {
            show();
        }

        phoneEdit.setText("");
        if (tips != null) {
            phoneEdit.append(tips);
        }

        // Appending text can open the suggestion list, so it is closed to leave the prefilled
        // number uncovered.
        phoneEdit.dismissDropDown();
    }

    @Override
    //某种状态见显示相应的布局
    public void showCaptchaState(Bitmap captcha, boolean variable) {
        // Picks one of four cases from the current visibility of the SMS row and the picture row.
        // Example: on the first call both are GONE, and a non-null captcha shows both rows,
        // focuses the picture field and animates their shared container. On a later call with both
        // VISIBLE and variable false, any typed picture code is kept and focus moves to the SMS
        // field.
        if (!isShowing()) {
            show();
        }

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.input_caller_anim);

        int codeEditVisibility = smsCodeLayout.getVisibility();
        int catpchaVisibility = picCodeLayout.getVisibility();

        if (codeEditVisibility == View.GONE && catpchaVisibility == View.GONE) { //第一次显示2行框
            if (captcha == null) {
                picCodeLayout.setVisibility(View.GONE);
                codeEdit.requestFocus();
            } else {
                picCodeLayout.setVisibility(View.VISIBLE);
                picCodeImage.setImageBitmap(captcha);
                picCodeEdit.setText("");
                picCodeEdit.requestFocus();
            }
            smsCodeLayout.setVisibility(View.VISIBLE);
            checkCodeLayout.startAnimation(animation);
        } else if (codeEditVisibility == View.GONE) {//再次显示2行框
            smsCodeLayout.setVisibility(View.VISIBLE);
            codeEdit.requestFocus();
            smsCodeLayout.startAnimation(animation);
        } else if (catpchaVisibility == View.GONE) {//再次显示图形验证码
            if (captcha != null) {
                picCodeImage.setImageBitmap(captcha);
                picCodeEdit.setText("");
                picCodeEdit.requestFocus();
                picCodeLayout.setVisibility(View.VISIBLE);
                picCodeLayout.startAnimation(animation);
            }
        } else {//显示全部框
            if (captcha != null) {
                picCodeImage.setImageBitmap(captcha);
                if (variable) {
                    picCodeEdit.setText("");
                }
                if (TextUtils.isEmpty(picCodeEdit.getText().toString())) {
                    picCodeEdit.requestFocus();
                } else {
                    codeEdit.requestFocus();
                }
            } else {
                codeEdit.requestFocus();
            }
        }
        // This runs in every branch, so any earlier SMS code is discarded each time the code step
        // is shown.
        codeEdit.setText("");
    }

    @Override
    public void showErrorRes(int error) {
        // The value is the remaining countdown in seconds from
        // PhoneLoginPresenter.updateCountdown. Example: 42 displays "42" and blocks clicks, while
        // 0 restores the retry label and makes the button clickable.
        if (error > 0) {
            getCodeButton.setClickable(false);
            getCodeButton.setText(String.valueOf(error));
        } else {
            getCodeButton.setClickable(true);
            getCodeButton.setText("重新获取");
        }
    }

    @Override
    public void showCaptcha(Bitmap captcha) {
        // A null image hides the picture row. Otherwise the new image replaces the old one and the
        // typed answer is cleared, because it answered the previous image.
        if (!isShowing()) {
            show();
        }

        if (captcha == null) {
            picCodeLayout.setVisibility(View.GONE);
        } else {
            if (picCodeLayout.getVisibility() != View.VISIBLE) {
                picCodeLayout.setVisibility(View.VISIBLE);
            }

            picCodeImage.setImageBitmap(captcha);
            picCodeEdit.setText("");
        }
    }

    @Override
    public void dismissLoading() {
        // Closes this whole dialog; the presenter calls it after a successful login or bind.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // All three fields are read up front on every click, even for buttons that use none of
        // them.
        String phone = phoneEdit.getEditableText().toString();
        String imgcode = picCodeEdit.getEditableText().toString();
        String smscode = codeEdit.getEditableText().toString();
        if (v == clearButton) {
            clearInputs();
        } else if (v == okButton) {
            // Only a new number with a trimmed length of 11 is saved and the adapter rebuilt; the
            // submit reaches the presenter either way.
            if (addOldCaller(phone)) {
                //保存到本地 下次登录显示在提示框中
                refreshAdapter();
            }
            presenter.onSubmit(phone, imgcode, smscode);
        } else if (v == cancelButton) {
            // The presenter first recycles its bitmap and stops the countdown, and only then does
            // the dialog close.
            presenter.onCancel2();
            dismissLoading();
        } else if (v == getCodeButton) {
            // The presenter validates the number itself before sending a new code request.
            presenter.onInput(phone);
        } else if (v == changePicButton || v == picCodeImage) {
            // Tapping the refresh button or the image calls onDestroy, which in
            // PhoneLoginPresenter generates a new picture code and pushes it back through
            // showCaptcha.
            presenter.onDestroy();
        }
    }

    private void refreshAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.textsearchitem, oldCallers);
        phoneEdit.setAdapter(adapter);
    }

    private void clearInputs() {
        phoneEdit.setText("");
        codeEdit.setText("");
        picCodeEdit.setText("");
        // Focus goes back to the phone field after clearing.
        phoneEdit.requestFocus();
    }

    private TextWatcher phoneTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button shows only while the phone field has text; INVISIBLE keeps its
            // layout space so the field does not shift.
            if (s != null && !s.toString().equalsIgnoreCase("")) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    private boolean addOldCaller(String caller) {
        // Rejects null and anything whose trimmed length is not 11; duplicates are detected with
        // exact equals on the untrimmed string.
        if (caller == null || caller.trim().length() != 11) {
            return false;
        }

        int size = oldCallers.size();
        for (int i = 0; i < size; i++) {
            if (oldCallers.get(i).equals(caller)) {
                return false;
            }
        }

        oldCallers.add(caller);
        // Every addition rewrites the whole list to preferences.
        saveOldCallers();
        return true;
    }

    private void loadOldCallers() {
        SharedPreferences preferences = getContext().getSharedPreferences(
                "com.iflytek.ui.oldcallers", Context.MODE_PRIVATE);
        // A missing SIZE gives 0, so a first run loads nothing; entries whose trimmed length is
        // not 11, including missing keys read as empty, are skipped.
        int size = preferences.getInt("SIZE", 0);
        String caller = null;
        for (int i = 0; i < size; i++) {
            caller = preferences.getString("CALLER" + i, "");
            if (caller.trim().length() == 11) {
                oldCallers.add(caller);
            }
        }
    }

    /**
     * Writes SIZE and then CALLER0 to CALLER(size-1) in list order; apply commits the edit
     * asynchronously.
     */
    public void saveOldCallers() {
        SharedPreferences preferences = getContext().getSharedPreferences(
                "com.iflytek.ui.oldcallers", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int size = oldCallers.size();
        editor.putInt("SIZE", size);
        String caller = null;
        for (int i = 0; i < size; i++) {
            caller = oldCallers.get(i);
            if (caller != null && caller.trim().length() == 11) {
                editor.putString("CALLER" + i, caller);
            }
        }

        editor.apply();
    }

    /**
     * The default Handler constructor binds it to the looper of the thread that creates the
     * dialog; only code 1024 is handled.
     */
    private static class DialogHandler extends Handler {

        private WeakReference<InputCallerDialog> viewRef;

        public DialogHandler(InputCallerDialog view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns quietly once the dialog has been garbage-collected.
            if (viewRef == null || viewRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1024:
                    viewRef.get().showKeyboard();
                    break;
            }
        }

    }
}
