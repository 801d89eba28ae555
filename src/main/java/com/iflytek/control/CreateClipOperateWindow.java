/*
 * Shows a list of titled options in a focusable PopupWindow and reports which one the user taps.
 * The constructor builds the window at once from the given items through
 * ListSelectedDialogAdapter. A tap dismisses the window before calling the listener with the
 * item's index. Dismissing drops the window, so after a tap or dismiss, show does nothing and a
 * new instance is needed.
 */
package com.iflytek.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.iflytek.control.dialog.ListSelectedDialogAdapter;
import com.iflytek.voiceshow.R;

import java.util.List;

/**
 * create a window which include some operate item to do.
 *
 */
public class CreateClipOperateWindow implements OnItemClickListener {

	private Context mContext;
	private PopupWindow mPopupWindow;
	private ListView mContentList;
	private BaseAdapter mAdapter;
	private List<? extends BaseSelectedItem> mDataList;
	
	/**
	 * 窗口选项
	 *
	 */
	public static abstract class BaseSelectedItem
	{
		public abstract String getTitle();
	}
	public interface OnSelectedItemListener {

		/**
		 * @param index 选择项的下标
		 */
		public void onItemSelected(int index);
	}
	private OnSelectedItemListener mListener;
	
	public CreateClipOperateWindow(Context context,List<? extends BaseSelectedItem> data){
		mContext = context;
		mDataList = data;
		createWindow();
	}

	public void setListener(OnSelectedItemListener sIL) {
		mListener = sIL;
	}
	
	/**
	  * 初始化窗口
	  *  
	 */  
	private void createWindow() {
		
		LayoutInflater layoutinflater = LayoutInflater.from(mContext);
		View rootView = layoutinflater.inflate(R.layout.listselectdialog,null);

		mContentList = (ListView) rootView.findViewById(R.id.listdlg_content);
		mAdapter = new ListSelectedDialogAdapter(mContext, mDataList);
		mContentList.setAdapter(mAdapter);
		mContentList.setOnItemClickListener(this);
		Drawable bg = mContext.getResources().getDrawable(
				R.drawable.cancel_window_bg);

		// Width comes from the intrinsic width of the cancel_window_bg drawable and height wraps
		// the list; the final true makes the window focusable.
		mPopupWindow = new PopupWindow(rootView, bg.getIntrinsicWidth(),
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with setOutsideTouchable below lets a touch outside the
		// window close it.
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.transparent_background));
		mPopupWindow.setFocusable(true);

		mPopupWindow.setTouchable(true);

		mPopupWindow.setOutsideTouchable(true);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps at positions past the adapter count, such as footers, are ignored, as are all taps
		// while no listener is set.
		if (mListener != null && position < mAdapter.getCount()) {
			dismiss();
			mListener.onItemSelected((int)position);
		} 
	}

	public void dismiss() {
		//允许重复调用
		if (mPopupWindow != null) {
			// The window is null after the first call, so later calls do nothing.
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	public void show(View parent, int x, int y) {
		if (mPopupWindow != null) {
			// Places the window's top-left corner at x, y in the parent's window.
			mPopupWindow.showAtLocation(parent,Gravity.LEFT|Gravity.TOP,x, y);
			mPopupWindow.setFocusable(true);
		}
	}
}
