/*
 * A title-less confirm dialog with OK and cancel buttons and a caller-supplied styled description.
 * Clicks on either button or on the body all go to onClick, which always dismisses. Only OK
 * notifies the OnAcceptRingListener. Set the listener before the user clicks, or OK simply closes
 * the dialog.
 */
package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.voiceshow.R;

public class AcceptRingAnswerDialog extends Dialog implements View.OnClickListener
{
    private Context mContext;

    private SpannableStringBuilder mDesc;

    private OnAcceptRingListener mListener;

    public void setListener(OnAcceptRingListener listener)
    {
        this.mListener = listener;
    }

    public AcceptRingAnswerDialog(Context context, SpannableStringBuilder desc)
    {
        super(context);
        mContext = context;
        mDesc = desc;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // A transparent decor background leaves only the inflated layout visible.
        window.getDecorView().setBackgroundColor(0);
        init();
    }

    private void init()
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.accept_ring_answer_dlg, null);
        view.findViewById(R.id.ok_btn).setOnClickListener(this);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.desc)).setText(mDesc);
        setContentView(view);
        // Clicking the body also lands in onClick and dismisses without a callback.
        view.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v)
    {
        // Only the OK button fires the callback. The cancel button, the body and an outside touch
        // all close the dialog silently.
        if (v.getId() == R.id.ok_btn)
        {
            if (mListener != null)
            {
                mListener.onAcceptConfirmed();
            }
        }
        dismiss();
    }

    public static interface OnAcceptRingListener
    {
        public void onAcceptConfirmed();
    }
}
