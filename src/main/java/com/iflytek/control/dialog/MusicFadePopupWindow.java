/*
 * Shows a popup with two fade-in buttons (3 and 5) and two fade-out buttons (3 and 5). Each pair
 * acts as a toggle group in which at most one button is selected, and none is allowed. The current
 * choices are held as type codes in mFadeInType and mFadeOutType. The constructor or setFadeParam
 * seeds them, and updateBtnStatus repaints the button backgrounds from them. Each click flips the
 * matching type, notifies OnFadeListener with the new type code, then repaints. The window is full
 * width and 80 dp tall, and it is shown at x,y from the top-left of the parent's window.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.iflytek.common.utils.DensityUtils;
import com.iflytek.ui.MyApplication;
import com.iflytek.voiceshow.R;

public class MusicFadePopupWindow implements OnClickListener
{
	/**
	 * Fade-in and fade-out use separate type values, 1-2 and 3-4, and 0 in either field means no
	 * fade is selected.
	 */
	public static final int FADEIN_TYPE_3 = 1;
	public static final int FADEIN_TYPE_5 = 2;
	public static final int FADEOUT_TYPE_3 = 3;
	public static final int FADEOUT_TYPE_5 = 4;
	public static final int FADEIN_3_SEC = 3;
	public static final int FADEIN_5_SEC = 5;
	public static final int FADEOUT_3_SEC = 3;
	public static final int FADEOUT_5_SEC = 5;
	
	private Context mContext;
	
	private int mFadeInType = 0;
	private int mFadeOutType = 0;

	private PopupWindow mPopupWindow;
	private int mHeight;
	
	private OnFadeListener mListener;
	private OnDismissListener mDismissListener;
	
	private int mRowX;
	private View mRow;
	private View mFadeIn3Btn;
	private View mFadeIn5Btn;
	private View mFadeOut3Btn;
	private View mFadeOut5Btn;	
	
	public interface OnFadeListener
	{
		public void onFadeInSelect(int secs);
		public void onFadeOutSelect(int secs);
	}

	public MusicFadePopupWindow(Context context, int fadeinType, int fadeoutType, int rowX, OnFadeListener listener, OnDismissListener dismissListener)
	{
		mContext = context;
		mFadeInType = fadeinType;
		mFadeOutType = fadeoutType;
		mHeight = DensityUtils.dipToPixels(80, mContext);
		mRowX = rowX;
		mListener = listener;
		mDismissListener = dismissListener;
		createWindow();
	}

	private void createWindow()
	{
		LayoutInflater inflate = LayoutInflater.from(mContext);
		View view = inflate.inflate(R.layout.music_edit_fade_layout, null);
		
		mFadeIn3Btn = view.findViewById(R.id.fade_in_3);
		mFadeIn5Btn = view.findViewById(R.id.fade_in_5);
		mFadeOut3Btn = view.findViewById(R.id.fade_out_3);
		mFadeOut5Btn = view.findViewById(R.id.fade_out_5);
		mRow = view.findViewById(R.id.row);
		
		mFadeIn3Btn.setOnClickListener(this);
		mFadeIn5Btn.setOnClickListener(this);
		mFadeOut3Btn.setOnClickListener(this);
		mFadeOut5Btn.setOnClickListener(this);
		
		int width = MyApplication.getInstance().getLocationInfo().width;
		mPopupWindow = new PopupWindow(view, width, mHeight);

		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent_background));
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setOnDismissListener(mDismissListener);

		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mRow.getLayoutParams();
		param.setMargins(mRowX, 0, 0, 0);
		
		updateBtnStatus();
	}
	
	/**
	 * Repaints both pairs from the stored state. The matching button gets the selected background
	 * and its partner the plain one; any other value, including 0, leaves both buttons plain.
	 */
	private void updateBtnStatus() {
		if (mFadeInType == FADEIN_TYPE_3) {
			mFadeIn3Btn.setBackgroundResource(R.drawable.music_fade_btn_bg_sel);
			mFadeIn5Btn.setBackgroundResource(R.drawable.music_fade_btn_bg);
		} else if (mFadeInType == FADEIN_TYPE_5) {
			mFadeIn3Btn.setBackgroundResource(R.drawable.music_fade_btn_bg);
			mFadeIn5Btn.setBackgroundResource(R.drawable.music_fade_btn_bg_sel);
		} else {
			mFadeIn3Btn.setBackgroundResource(R.drawable.music_fade_btn_bg);
			mFadeIn5Btn.setBackgroundResource(R.drawable.music_fade_btn_bg);
		}
		
		if (mFadeOutType == FADEOUT_TYPE_3) {
			mFadeOut3Btn.setBackgroundResource(R.drawable.music_fade_btn_bg_sel);
			mFadeOut5Btn.setBackgroundResource(R.drawable.music_fade_btn_bg);
		} else if (mFadeOutType == FADEOUT_TYPE_5) {
			mFadeOut3Btn.setBackgroundResource(R.drawable.music_fade_btn_bg);
			mFadeOut5Btn.setBackgroundResource(R.drawable.music_fade_btn_bg_sel);
		} else {
			mFadeOut3Btn.setBackgroundResource(R.drawable.music_fade_btn_bg);
			mFadeOut5Btn.setBackgroundResource(R.drawable.music_fade_btn_bg);
		}
	}

	public int getHeight()
	{
		return mHeight;
	}
	
	/**
	 * The arguments are stored as type codes, not seconds, so pass FADEIN_TYPE_* or FADEOUT_TYPE_*
	 * values, or 0. For example, setFadeParam(2, 3) highlights fade-in 5 and fade-out 3.
	 */
	public void setFadeParam(int fadeInSec, int fadeOutSec) {
		mFadeInType = fadeInSec;
		mFadeOutType = fadeOutSec;
		updateBtnStatus();
	}

	public boolean isShowing()
	{
		if (mPopupWindow != null)
		{
			return mPopupWindow.isShowing();
		} 

		return false;
	}
	
	@Override
	public void onClick(View v)
	{
		// Each button toggles. Tapping an unselected button selects it and replaces its partner,
		// and tapping the selected one clears the group to 0. For example, with mFadeInType 1,
		// tapping fade-in 3 sends 0 and tapping fade-in 5 sends 2.
		if (v == mFadeIn3Btn) {
			if (mFadeInType != FADEIN_TYPE_3) {
				mFadeInType = FADEIN_TYPE_3;
			} else {
				mFadeInType = 0;
			}
			if (mListener != null) {
				mListener.onFadeInSelect(mFadeInType);
			}
		} else if (v == mFadeIn5Btn) {
			if (mFadeInType != FADEIN_TYPE_5) {
				mFadeInType = FADEIN_TYPE_5;
			} else {
				mFadeInType = 0;
			}
			if (mListener != null) {
				mListener.onFadeInSelect(mFadeInType);
			}
		} else if (v == mFadeOut3Btn) {
			if (mFadeOutType != FADEOUT_TYPE_3) {
				mFadeOutType = FADEOUT_TYPE_3;
			} else {
				mFadeOutType = 0;
			}
			if (mListener != null) {
				mListener.onFadeOutSelect(mFadeOutType);
			}
		} else if (v == mFadeOut5Btn) {
			if (mFadeOutType != FADEOUT_TYPE_5) {
				mFadeOutType = FADEOUT_TYPE_5;
			} else {
				mFadeOutType = 0;
			}
			if (mListener != null) {
				mListener.onFadeOutSelect(mFadeOutType);
			}
		}
		// Repaints after every click so the highlight matches the value just reported to the
		// listener.
		updateBtnStatus();		
	}

	public void show(View parent, int x, int y)
	{
		if (mPopupWindow == null)
		{
			createWindow();
		}
		mPopupWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, x, y);
	}

	public void dismiss()
	{
		if (mPopupWindow != null)
		{
			mPopupWindow.dismiss();
		}
	}
}
