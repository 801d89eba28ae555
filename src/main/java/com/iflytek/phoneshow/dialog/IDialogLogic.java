package com.iflytek.phoneshow.dialog;

import android.view.View;

/**
 * The behaviour of a BaseDialog: it binds the dialog's views once they are inflated.
 */
public interface IDialogLogic {
    void bindView(View root, BaseDialog dialog);
}
