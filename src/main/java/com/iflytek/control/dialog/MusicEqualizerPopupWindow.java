/*
 * Shows a full-width horizontal strip of reverb items in a PopupWindow placed at caller-chosen
 * coordinates, and reports taps through OnEqualizerListener. The constructor builds the window
 * once. It binds the item list and the initially selected item to an EqualizerAdapter and shifts
 * an indicator row by rowX. A click only notifies the listener. The highlight moves only when
 * setCurRevbItem is called, so a caller that wants it to follow taps must call it from
 * onEqualizerSelect. Closing is reported through the OnDismissListener passed in.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.iflytek.common.utils.DensityUtils;
import com.iflytek.control.HorizontalListView;
import com.iflytek.http.protocol.revbs.RevbItem;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.create.equalizer.EqualizerAdapter;
import com.iflytek.voiceshow.R;

import java.util.List;

public class MusicEqualizerPopupWindow implements OnItemClickListener
{
	private Context mContext;
	private PopupWindow mPopupWindow;
	private HorizontalListView mAudioHLV;
	private EqualizerAdapter mAdapter;
	private List<RevbItem> mEqList;
	private int mHeight;
	private OnEqualizerListener mListener;
	private RevbItem mCurItem;
	private OnDismissListener mDismissListener;
	private View mRow;
	private int mRowX;

	public interface OnEqualizerListener
	{
		public void onEqualizerSelect(RevbItem effect);
	}

	public MusicEqualizerPopupWindow(Context context, List<RevbItem> eqlist, RevbItem select, int rowX, OnEqualizerListener listener,
			OnDismissListener dismissListener)
	{
		mContext = context;
		mEqList = eqlist;
		// The height is fixed at 80 dp converted to pixels, and getHeight exposes it so callers
		// can work out y before calling show.
		mHeight = DensityUtils.dipToPixels(80, mContext);
		mCurItem = select;
		mRowX = rowX;
		mListener = listener;
		mDismissListener = dismissListener;
		createWindow();
	}
	
	/**
	 * Moves the adapter's highlight to item; onItemClick never does this by itself.
	 */
	public void setCurRevbItem(RevbItem item) {
		mCurItem = item;
		if (mAdapter != null) {
			mAdapter.setSelectedItem(mCurItem);
		}
	}

	private void createWindow()
	{
		LayoutInflater inflate = LayoutInflater.from(mContext);
		View view = inflate.inflate(R.layout.music_edit_audio_layout, null);
		mAudioHLV = (HorizontalListView) view.findViewById(R.id.audio_listview);
		mRow = view.findViewById(R.id.row);
		int width = MyApplication.getInstance().getLocationInfo().width;
		mPopupWindow = new PopupWindow(view, width, mHeight);

		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent_background));
		mPopupWindow.setTouchable(true);
		// With a background set and outside touches off, tapping outside the strip does not close
		// it, so closing goes through dismiss().
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setOnDismissListener(mDismissListener);

		mAdapter = new EqualizerAdapter(mContext, mEqList, mCurItem);
		mAudioHLV.setAdapter(mAdapter);
		mAudioHLV.setOnItemClickListener(this);
		
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mRow.getLayoutParams();
		// Sets the row view's left margin to rowX pixels, shifting it sideways inside the strip;
		// for example, rowX 120 puts it 120 px from the left edge.
		param.setMargins(mRowX, 0, 0, 0);
	}

	public int getHeight()
	{
		return mHeight;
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

	public boolean isShowing()
	{
		if (mPopupWindow != null)
		{
			return mPopupWindow.isShowing();
		} 

		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (mEqList != null)
		{
			// The position indexes mEqList directly, so the adapter must show the list in the same
			// order.
			RevbItem item = mEqList.get(position);
			if (mListener != null)
			{
				mListener.onEqualizerSelect(item);
			}
		}
	}
}
