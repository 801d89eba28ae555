/*
 * A full-width popup grid of the categories in the column list result passed in. Each show method
 * refreshes the adapter first. A tap closes the popup and reports a shifted position to the
 * listener, which also hears every dismissal. The context must be an Activity, since the popup
 * width comes from its window manager.
 */
package com.iflytek.control.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.iflytek.http.protocol.querycolumnlist.QueryColumnListResult;
import com.iflytek.ui.viewentity.adapter.CategoryGridAdapter;
import com.iflytek.voiceshow.R;

public class HomePageMoreCategoryPopupWindow implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

	public interface OnMoreCategoryItemClickListener {
		void onClickMoreCategoryItem(int position);

		void onPopupWindowDismiss();
	}

	private PopupWindow mPopupWindow;
	private GridView mGridView;
	private CategoryGridAdapter mAdapter;
	private Context mContext;
	private QueryColumnListResult mCategoryResult;
	private OnMoreCategoryItemClickListener mListener;
	public HomePageMoreCategoryPopupWindow(Context context, QueryColumnListResult categoryResult,
			OnMoreCategoryItemClickListener listener) {
		mContext = context;
		mCategoryResult = categoryResult;
		mListener = listener;
		initPopupWindow();
	}

	private void initPopupWindow() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mGridView = (GridView) inflater.inflate(R.layout.homepage_more_category_window, null);
		mAdapter = new CategoryGridAdapter(mContext, mCategoryResult.cols);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		Activity activiy = (Activity) mContext;
		int width = activiy.getWindowManager().getDefaultDisplay().getWidth();

		// Width is the whole display width; height wraps the grid's rows.
		mPopupWindow = new PopupWindow(mGridView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		int colorInt = Color.parseColor("#ffffff");
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(colorInt));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setOnDismissListener(this);
		mPopupWindow.setAnimationStyle(R.style.TaoRingShowMore);
	}

	public void showAsDropDown(View anchor) {
		// notifyDataSetChanged before showing makes the grid redraw from the adapter's current
		// data; each show variant does the same.
		mAdapter.notifyDataSetChanged();
		mPopupWindow.showAsDropDown(anchor);
	}

	public void showAsDropDown(View anchor, int xOffset, int yOffset) {
		mAdapter.notifyDataSetChanged();
		mPopupWindow.showAsDropDown(anchor, xOffset, yOffset);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mAdapter.notifyDataSetChanged();
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissing here also runs onDismiss, so one tap produces both the dismissal callback and
		// the item callback.
		mPopupWindow.dismiss();
		if (null != mListener) {
			// The grid position is offset by 4 before it is reported; the first cell, position 0,
			// is reported as 4.
			mListener.onClickMoreCategoryItem(position + 4);
		}
	}

	@Override
	public void onDismiss() {
		if (null != mListener) {
			mListener.onPopupWindowDismiss();
		}
	}

	public void dismiss() {
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		if (null != mPopupWindow) {
			return mPopupWindow.isShowing();
		}
		return false;
	}
}
