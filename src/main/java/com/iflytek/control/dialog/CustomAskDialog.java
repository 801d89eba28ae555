package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.voiceshow.R;

/**
 * Confirm dialog with an optional title and message and an OK and a cancel button. A click on
 * either button closes the dialog first and then reports it to the OnAskDlgListener; the back
 * key closes it without a report.
 */
public class CustomAskDialog extends Dialog implements View.OnClickListener
{
    protected Context mContext;

    protected OnAskDlgListener mDlgListener;

    private TextView mTitleTV;

    private TextView mMsgTV;

    private TextView mOkTV;

    private TextView mCancelTV;

    private View mSepLine;

    public CustomAskDialog(Context context, String title, String msg, boolean cancelOnTouchOutside)
    {
        this(context, title, msg, null, null, cancelOnTouchOutside);
    }

    public CustomAskDialog(Context context, String title, String msg, String okText,
            String cancelText, boolean cancelOnTouchOutside)
    {
        this(context, title, (CharSequence) msg, okText, cancelText, cancelOnTouchOutside);
    }

    /**
     * A null title or message hides its view. A null button text keeps the default OK or cancel
     * label; an empty one leaves the button blank (callers hide it with setCancleGone).
     */
    public CustomAskDialog(Context context, String title, CharSequence msg, String okText,
            String cancelText, boolean cancelOnTouchOutside)
    {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(cancelOnTouchOutside);

        View view = LayoutInflater.from(context).inflate(R.layout.ui_custom_ask_dialog, null);
        mTitleTV = (TextView) view.findViewById(R.id.title);
        mMsgTV = (TextView) view.findViewById(R.id.content);
        mOkTV = (TextView) view.findViewById(R.id.dlg_ok);
        mCancelTV = (TextView) view.findViewById(R.id.dlg_cancel);
        mSepLine = view.findViewById(R.id.ver_sep_line);

        setTextOrHide(mTitleTV, title);
        setTextOrHide(mMsgTV, msg);
        mOkTV.setText(okText != null ? okText : context.getString(R.string.ok));
        mCancelTV.setText(cancelText != null ? cancelText : context.getString(R.string.cancel));
        mOkTV.setOnClickListener(this);
        mCancelTV.setOnClickListener(this);
        setContentView(view);
    }

    private static void setTextOrHide(TextView tv, CharSequence text)
    {
        if (text == null)
        {
            tv.setVisibility(View.GONE);
        }
        else
        {
            tv.setText(text);
        }
    }

    public void setListener(OnAskDlgListener listener)
    {
        mDlgListener = listener;
    }

    /**
     * Leaves only the OK button.
     */
    public void setCancelBtnGone()
    {
        mCancelTV.setVisibility(View.GONE);
        mSepLine.setVisibility(View.GONE);
    }

    public void setCancleGone()
    {
        setCancelBtnGone();
    }

    public void setCancelColor(int color)
    {
        mCancelTV.setTextColor(color);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.dlg_ok:
                dismiss();
                if (mDlgListener != null)
                {
                    mDlgListener.onClickOk();
                }
                break;
            case R.id.dlg_cancel:
                dismiss();
                if (mDlgListener != null)
                {
                    mDlgListener.onClickCancel();
                }
                break;
        }
    }

    public static interface OnAskDlgListener
    {
        public void onClickOk();

        public void onClickCancel();
    }
}
