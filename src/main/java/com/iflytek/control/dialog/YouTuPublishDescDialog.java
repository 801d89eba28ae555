/*
 * Shows a description dialog for posting an image, with a 50-character edit field and a post
 * button that reports through OnClickPostListener. The starting text is the supplied string when
 * it is not blank, and otherwise the built-in sentence. That text counts as a placeholder only
 * when it equals the youtu_default_post_desc resource, ignoring case. A placeholder is drawn gray
 * and italic and wiped on first focus; all other text is shown plainly and kept. Posting leaves
 * the dialog open until the caller dismisses it.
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

public class YouTuPublishDescDialog implements OnClickListener, OnFocusChangeListener {
    private MyDialog mDialog;
    private Button mPostBtn;
    private LayoutInflater mLayoutInf;
    private OnClickPostListener mListener;
    private EditText mEdit;
    private Context mContext;
    private boolean mClickClear = true;
    private String mDefault = "上一幅有意思的好图，大家同乐！";

    public YouTuPublishDescDialog(Context context, OnClickPostListener listener,
            String defaultStr) {
        mContext = context;
        mLayoutInf = LayoutInflater.from(mContext);
        mListener = listener;
        if (defaultStr != null && defaultStr.trim().length() > 0) {
            mDefault = defaultStr;
        }

        // The placeholder test compares against the resource string, not the built-in sentence.
        // The built-in default is therefore treated as user text unless the two match.
        if (!mDefault.equalsIgnoreCase(mContext
                .getString(R.string.youtu_default_post_desc))) {
            mClickClear = false;
        }

        createDialog();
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
        // Each construction builds a new edit field. dismiss never nulls mDialog, so show can
        // display the same dialog again with whatever was typed.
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
        
        mEdit.clearFocus();
        mPostBtn = (Button) frame.findViewById(R.id.record_post_btn);
        mPostBtn.setOnClickListener(this);

        mDialog = new MyDialog(mContext);
        mDialog.setContentView(frame);
        mDialog.setCancelable(true);
    }
    
    /**
     * The italic and gray spans cover the whole string. The caller passes mDefault, which is never
     * blank here.
     */
    public SpannableStringBuilder setstyle(String def){
        SpannableStringBuilder style=new SpannableStringBuilder(def);   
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
                // The first focus on a placeholder empties the field once. The flag then stops
                // later focus changes from wiping typed text.
                if (mClickClear) {
                    mEdit.setText(null);
                    mClickClear = false;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Posts the field's text as it is, so an untouched placeholder is posted unchanged.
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
