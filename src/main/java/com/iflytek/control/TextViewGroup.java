/*
 * Lays out multi-line text as a vertical stack of TextViews, one per line. setText stores the
 * text, the layout resource and the spacing, then posts the view itself as a Runnable. run
 * therefore rebuilds the children later on the message queue, using whatever values are current at
 * that point. The inflated layout's root must be a TextView, because run casts it.
 */
package com.iflytek.control;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.common.utils.DensityUtils;

public class TextViewGroup extends LinearLayout implements Runnable {
	private String mText;
	private int mTextViewLayout;
	private LayoutInflater mLayoutInflater;
	
	private int mParagraphDistance = 0;
	
	private boolean mIsSupportAutoLink = false;
	private int mAutoLinkMask = Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES;
	
	public TextViewGroup(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	public TextViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setAutoLink(boolean isSupport, int linkMask) {
		mIsSupportAutoLink = isSupport;
		mAutoLinkMask = linkMask;
	}
	
	/**
	 * 禁止改变orientation的值
	 */
	@Override
	public void setOrientation(int orientation) {
		// The argument is ignored, which keeps the paragraphs stacked.
		super.setOrientation(LinearLayout.VERTICAL);
	}
	
	public void setText(String text, int TextViewLayout, float paragraphDistance) {
		mText = text;
		mTextViewLayout = TextViewLayout;
		mParagraphDistance = DensityUtils.dipToPixels(paragraphDistance, getContext());
		post(this);
	}
	
	/**
	 * 分拆段落
	 * @param paragraphDistanceDip 以dip为单位的段距
	 */
	public void setText(int textResID, int TextViewLayoutID, int paragraphDistanceDip) {
		String text = getContext().getString(textResID);
		// The int dip value widens to float and goes through the same pixel conversion.
		setText(text, TextViewLayoutID, paragraphDistanceDip);
	}
	
	@Override
	public void run() {
		removeAllViews(); // 先移除所有child
		if (mText == null)
			return;
		// E.g. "a\n\nb" gives three views, one of them empty; trailing newlines add none, since
		// split drops trailing empty strings.
		String[] paragraphs = mText.split("\n");
		if (paragraphs == null)
			return;
		
		for (int i = 0; i < paragraphs.length; i++) {
			String paragraph = paragraphs[i];
			View view = mLayoutInflater.inflate(mTextViewLayout, null);
			// The mask is set before the text below, so links are found when the text is applied.
			if(mIsSupportAutoLink){
				((TextView)view).setAutoLinkMask(mAutoLinkMask);
			}
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			android.widget.LinearLayout.LayoutParams lp2;
			if (lp != null && lp instanceof android.widget.LinearLayout.LayoutParams) {
				lp2 = (android.widget.LinearLayout.LayoutParams)lp;
			} else {
				lp2 = null;
			}
			if (i != 0) {
				if (lp2 == null) {
					lp2 = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				}
				// The spacing is added to any margin from the layout and skipped for the first
				// paragraph, so it falls only between paragraphs.
				lp2.topMargin += mParagraphDistance;
			}
			((TextView)view).setText(paragraph);
			if (lp2 == null) {
				addView(view);
			} else {
				addView(view, lp2);
			}
		}
		requestLayout();
		
	}
}
