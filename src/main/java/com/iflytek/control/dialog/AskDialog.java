/*
 * An AlertDialog that asks a yes-or-no question and forwards the answer to an
 * OnAskDialogClickListener. The constructors differ only in button labels and in whether a
 * negative button exists. The positive button reports confirm, while the negative button and
 * cancel() both report cancel. With no listener the buttons only close the dialog through
 * AlertDialog's default behaviour.
 */
package com.iflytek.control.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.iflytek.voiceshow.R;

public class AskDialog extends AlertDialog implements DialogInterface.OnClickListener
{
    private OnAskDialogClickListener mListener;
    
    public void setListener(OnAskDialogClickListener mListener)
    {
        this.mListener = mListener;
    }

    public AskDialog(Context context, String title, String msg)
    {
        super(context);

        setTitle(title);
        setMessage(msg);
        // Both buttons share this dialog's onClick, which dispatches on the button constant.
        this.setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this);
        this.setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this);
    }

    public AskDialog(Context context, String title, String msg, String okButtonText, String cancelButton)
    {
        super(context);

        setTitle(title);
        setMessage(msg);
        this.setButton(BUTTON_POSITIVE, okButtonText, this);
        this.setButton(BUTTON_NEGATIVE, cancelButton, this);
    }

    public AskDialog(Context context, String title, String msg, boolean showOnlyOk)
    {
        super(context);

        setTitle(title);
        setMessage(msg);
        // With showOnlyOk true no negative button is added. Back or cancel can still reach
        // onAskDialogCancel through cancel().
        if(!showOnlyOk)
        {
            this.setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this);
        }
        this.setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this);
    }

    public AskDialog(Context context, String title, String msg, String okButtonText)
    {
        super(context);

        setTitle(title);
        setMessage(msg);
        this.setButton(BUTTON_POSITIVE, okButtonText, this);
        this.setButton(BUTTON_NEGATIVE, context.getString(R.string.giveup), this);
    }

    /**
     * The buttons use the save and give-up labels.
     */
    public AskDialog(Context context, String title, String msg, int type)
    {
        super(context);

        setTitle(title);
        setMessage(msg);
        this.setButton(BUTTON_POSITIVE, context.getString(R.string.save_title), this);
        this.setButton(BUTTON_NEGATIVE, context.getString(R.string.giveup), this);
    }

    /**
     * This runs on a back press or an outside touch. It reports onAskDialogCancel, the same
     * callback as the negative button, so the listener sees one cancel path.
     */
    public void cancel()
    {
        if (mListener != null)
        {
            mListener.onAskDialogCancel();
        }
        super.cancel();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // AlertDialog closes itself after a button click, so this method only notifies.
        switch (which)
        {
            case BUTTON_POSITIVE:
                if (mListener != null)
                {
                    mListener.onAskDialogConfirm();
                }
                break;
            case BUTTON_NEGATIVE:
                if (mListener != null)
                {
                    mListener.onAskDialogCancel();
                }
                break;
        }
    }

    /**
     * Returning true swallows the search key so it cannot start a search over the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        // don't do search action
            case KeyEvent.KEYCODE_SEARCH:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public static interface OnAskDialogClickListener
    {
        public void onAskDialogConfirm();

        public void onAskDialogCancel();
    }
}
