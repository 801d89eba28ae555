package com.iflytek.phoneshow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A phone-show dialog: it shows a layout and leaves the behaviour to an IDialogLogic.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int layoutRes, IDialogLogic logic) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(context).inflate(layoutRes, null);
        setContentView(root);
        logic.bindView(root, this);
    }
}
