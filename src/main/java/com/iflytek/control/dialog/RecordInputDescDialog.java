/*
 * Collects a short description before a post, in a MyDialog with one edit field and a post button.
 * The field starts with a default text. If that text equals the app's standard post description,
 * it is shown grey and italic as a placeholder and cleared on the first focus; otherwise it is
 * shown plain and kept. Post passes the current text to the listener and leaves the dialog open.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.ui.helper.MaxLengthInputFilter;
import com.iflytek.utility.BaseTextFilter;
import com.iflytek.voiceshow.R;

public class RecordInputDescDialog implements View.OnClickListener, View.OnFocusChangeListener {

	private MyDialog mDialog;

	private Context mContext;

	private LayoutInflater mLayoutInf;

	private EditText mEdit;
	private Button mPostBtn;

	/**
	 * This is the fallback default; a non-blank def from the constructor replaces it.
	 */
	private String mDefault = "此彩铃只应天上有,赶紧来听听看!";
	
	private boolean mClickClear = true; 

	private BaseTextFilter mFilter = new BaseTextFilter();

	public interface OnClickPostListener {
		public void onClickPost(String desc);
	}

	private OnClickPostListener mListener;

	public RecordInputDescDialog(Context context, OnClickPostListener listener, String def) {
		mContext = context;
		mLayoutInf = LayoutInflater.from(context);
		mListener = listener;
		// A null or whitespace-only def is ignored and the fallback stays.
		if (def != null && def.trim().length() > 0) {
			mDefault = def;
		}
		// mClickClear stays true only when the default matches R.string.default_post_desc,
		// ignoring case. A custom caller text turns it off, so that text stays as editable
		// content.
		if( !mDefault.equalsIgnoreCase(mContext.getString( R.string.default_post_desc)) )
			mClickClear = false;
		createDialog();
	}

	public void setListener(OnClickPostListener listener) {
		mListener = listener;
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
		View view = mLayoutInf.inflate(R.layout.record_input_desc_dialog, null);
		mEdit = (EditText) view.findViewById(R.id.savering);
		
		mEdit.setOnFocusChangeListener( this );
		if( mClickClear )
			mEdit.setText(setstyle(mDefault));
		else 
			mEdit.setText(mDefault);
		// The filter is installed after setText, so the default text is not checked against the 50
		// limit. setFilters replaces any filters declared in the layout.
		MaxLengthInputFilter input = new MaxLengthInputFilter(mEdit, mContext, 1 );
		input.setMaxLength(50);
		InputFilter[] inputs = new InputFilter[]{input};
		mEdit.setFilters( inputs);
		mEdit.clearFocus();
		
		mPostBtn = (Button) view.findViewById(R.id.record_post_btn);
		mPostBtn.setOnClickListener(this);

		mDialog = new MyDialog(mContext);
		mDialog.setContentView(view);

		mDialog.setCancelable(true);

	}

	/**
	 * Italic and grey spans cover the whole string; an empty string gets zero-length spans.
	 */
	public SpannableStringBuilder setstyle(String str){
			SpannableStringBuilder style=new SpannableStringBuilder(str);  
			//设置斜体  
			style.setSpan(new StyleSpan(Typeface.ITALIC),  0,  str.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			//设置字体颜色为灰色  
			style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray)),  0, str.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			return style;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The placeholder is wiped once. The flag then turns false, so a later focus keeps
		// whatever was typed.
		if( v == mEdit && hasFocus && mClickClear ){
			mEdit.setText(null);
			mClickClear = false;
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// The dialog is not dismissed here, so the caller must close it. If the field was never
		// focused, the default text is posted; toString drops its styling.
		if( v == mPostBtn && mListener != null){
			String desc = mEdit.getText().toString();
			mListener.onClickPost( desc );
		}
	}
	
	/**
	 * 如果对话框正在显示
	 * @return
	 */
	public boolean isShowing(){
		if(mDialog!=null){
			return mDialog.isShowing();
		}
		return false;
	}

}
