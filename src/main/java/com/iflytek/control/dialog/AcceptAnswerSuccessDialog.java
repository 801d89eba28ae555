/*
 * A title-less dialog that shows a caller-supplied styled description over a transparent window
 * background. Any click on its button or on its body dismisses it, and so does a touch outside it.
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

public class AcceptAnswerSuccessDialog extends Dialog implements View.OnClickListener
{
    private Context mContext;

    private SpannableStringBuilder mDesc;

    public AcceptAnswerSuccessDialog(Context context, SpannableStringBuilder desc)
    {
        super(context);
        mContext = context;
        mDesc = desc;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Colour 0 is fully transparent, which lets the inflated layout's own background and shape
        // show instead of the window frame.
        window.getDecorView().setBackgroundColor(0);
        init();
    }

    private void init()
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.accept_answer_success_dlg, null);
        // The button and the whole content view share this as their click handler, and onClick
        // does not tell them apart.
        view.findViewById(R.id.success_btn).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.desc)).setText(mDesc);
        setContentView(view);
        view.setOnClickListener(this);
        // A touch outside the content also closes the dialog.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v)
    {
       dismiss();
    }
}
