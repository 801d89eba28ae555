/*
 * Shows a cancelable tip dialog built from the tipdlg layout, with an optional title, a message
 * and one confirm view. The constructor builds the dialog at once, and show, dismiss and isShow
 * all act on that single MyDialog. Pressing the confirm view and cancelling the dialog both report
 * onTipOk, while every dismissal reports onTipDismiss. Listeners are read only when an event
 * fires, so they may be set after construction.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.iflytek.voiceshow.R;

public class TipDialog implements OnClickListener {
    private MyDialog mDialog = null;
    private TextView mTitle;
    private boolean mShowTitle;
    private TextView mTip;

    private String mTitleStr;
    private String mTipStr;
    private Context mContext;

    public void setDismissListener(onTipDismissListener mDismissListener) {
        this.mDismissListener = mDismissListener;
    }

    /**
     * Called from the dialog's dismiss callback, so it also fires after the confirm click, because
     * that click dismisses the dialog itself.
     */
    private onTipDismissListener mDismissListener;
    private View mCancel;
    private LayoutInflater mInf;

    private onTipDlgListener mListener = null;

    public TipDialog(Context context, String title, String tip,
            boolean showTitle) {
        mContext = context;
        mTitleStr = title;
        mTipStr = tip;
        mInf = LayoutInflater.from(mContext);
        mShowTitle = showTitle;
        creatDialog();
    }

    private void creatDialog()
    {
        View view = mInf.inflate(R.layout.tipdlg, null);

        mTip = (TextView) view.findViewById(R.id.tipdlgtip);
        mTip.setText(mTipStr);
        mTitle = (TextView) view.findViewById(R.id.tipdlgtitle);
        mTitle.setText(mTitleStr);
        mCancel = (View) view.findViewById(R.id.tipdlgok);
        mCancel.setOnClickListener(this);
        // GONE rather than INVISIBLE, so a hidden title takes no space above the tip.
        if(!mShowTitle) {
            mTitle.setVisibility(View.GONE);
        }

        mDialog = new MyDialog(mContext);
        mDialog.setContentView(view);
        mDialog.setCancelable(true);
        // The back key or an outside touch cancels, and this is reported the same way as the
        // confirm click. The dialog object is kept, so show() can display it again.
        mDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onTipOk();
                }
            }
        });
        mDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDismissListener != null) {
                    mDismissListener.onTipDismiss();
                }
            }
        });
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    /**
     * Dropping the reference makes the object single-use: after this, show() does nothing and
     * isShow() returns false.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public boolean isShow() {
        return mDialog != null && mDialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        // The listener sees onTipOk before the dialog closes, and onTipDismiss then follows from
        // dismiss().
        if (v == mCancel) {
            if (mListener != null) {
                mListener.onTipOk();
            }

            dismiss();
        }
    }

    public interface onTipDlgListener {
        public void onTipOk();
    }

    public interface onTipDismissListener {
        public void onTipDismiss();
    }

    public void setListener(onTipDlgListener listener) {
        mListener = listener;
    }

}
