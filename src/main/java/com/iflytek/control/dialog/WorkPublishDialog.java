/*
 * Shows a dialog in which the user enters a description of at most 50 characters and posts it
 * through OnClickPostListener. The constructor decides whether the starting text is a placeholder.
 * Blank input takes one of four preset descriptions at random, and supplied text equal to a
 * preset, ignoring case, is treated as a placeholder too. Placeholder text is drawn in gray
 * italics and cleared the first time the field gets focus; any other text is shown plainly and
 * kept. Posting does not close the dialog, so the caller must call dismiss, and the dialog can be
 * shown again afterwards.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.ui.helper.MaxLengthInputFilter;
import com.iflytek.voiceshow.R;

import java.util.Random;

public class WorkPublishDialog implements OnClickListener, OnFocusChangeListener {
    private MyDialog mDialog;
    private Button mPostBtn;
    private LayoutInflater mLayoutInf;
    private OnClickPostListener mListener;
    private EditText mEdit;
    private Context mContext;
    /**
     * True while the field holds placeholder text. It becomes false once the field is cleared on
     * focus, or at construction when the text was supplied by the caller.
     */
    private boolean mClickClear = true;
    private String mDefault = null;
    private int[] mDescRes = new int[] { R.string.postdesc1, R.string.postdesc2, R.string.postdesc3,
            R.string.postdesc4 };

    public WorkPublishDialog(Context context, OnClickPostListener listener,
            String defaultStr) {
        mContext = context;
        mLayoutInf = LayoutInflater.from(mContext);
        mListener = listener;
        if (defaultStr != null && defaultStr.trim().length() > 0) {
            mDefault = defaultStr;
            // Text that matches a preset description is still treated as a placeholder, so it
            // keeps the styled look and is wiped when the user first taps the field.
            if (!isDefaultDesc(mDefault)) {
                mClickClear = false;
            }
        } else {
            mDefault = mContext.getString(mDescRes[getRandomIndex()]);
        }

        createDialog();
    }

    private int getRandomIndex() {
        // The generator is seeded with the current time and returns an index from 0 to 3 for the
        // four presets; for example, a draw of 2 picks postdesc3.
        Random r = new Random(System.currentTimeMillis());
        int ret = r.nextInt(mDescRes.length);
        return ret;
    }

    private boolean isDefaultDesc(String string) {
        boolean ret = false;

        for (int k = 0; k < mDescRes.length; k++) {
            if (mContext.getString(mDescRes[k]).equalsIgnoreCase(string)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    public void setListener(OnClickPostListener listener) {
        this.mListener = listener;

    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void createDialog() {
        mDialog = null;
        View frame = mLayoutInf.inflate(R.layout.record_input_desc_dialog, null);
        mEdit = (EditText) frame.findViewById(R.id.savering);
        mEdit.setOnFocusChangeListener(this);
        if(mClickClear) {
            mEdit.setText(setstyle(mDefault));
        }
        else {
            mEdit.setText(mDefault);
        }

        
        // The filter caps input at 50 characters.
        MaxLengthInputFilter filter = new MaxLengthInputFilter(mEdit,mContext, 1);
        filter.setMaxLength(50);
        mEdit.setFilters(new InputFilter[]{filter});
        
        // Clearing focus keeps the placeholder visible until the user taps the field, which then
        // triggers onFocusChange.
        mEdit.clearFocus();
        mPostBtn = (Button) frame.findViewById(R.id.record_post_btn);
        mPostBtn.setOnClickListener(this);

        mDialog = new MyDialog(mContext);
        mDialog.setContentView(frame);
        mDialog.setCancelable(true);
    }
    
    public SpannableStringBuilder setstyle(String def){
        SpannableStringBuilder style=new SpannableStringBuilder(def);   
        // Both spans cover the whole string, so the placeholder is italic and gray throughout.
        // mDefault is never blank here.
        style.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC),0,def.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray)),0,def.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    public interface OnClickPostListener {
        public void onClickPost(String str);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == mEdit) {
            if (hasFocus) {
                // The field is cleared only once, so later focus changes leave what the user
                // typed.
                if (mClickClear) {
                    mEdit.setText(null);
                    mClickClear = false;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Sends the current text as it is. If the field was never focused, the placeholder text
        // itself is posted.
        if (v == mPostBtn) {
            if (mListener != null) {
                String str = mEdit.getText().toString();
                mListener.onClickPost(str);
            }
        }

    }

    public boolean isShowing() {
        if (mDialog != null) {
            return mDialog.isShowing();
        }
        return false;
    }

}
