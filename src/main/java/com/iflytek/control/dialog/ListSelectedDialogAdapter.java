/*
 * Adapts a list of CreateClipOperateWindow options for a list view. The count comes from the list,
 * each row is the platform's single-line text item showing the option's title, and a row's id is
 * its position.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.control.CreateClipOperateWindow;

import java.util.List;

/**
 * One text row per option of CreateClipOperateWindow, showing the option's title.
 */
public class ListSelectedDialogAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final List<? extends CreateClipOperateWindow.BaseSelectedItem> mItems;

	public ListSelectedDialogAdapter(Context context,
			List<? extends CreateClipOperateWindow.BaseSelectedItem> items) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing on size().
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			// Recycled rows are reused as they are, because every row is the same single TextView
			// layout; only the text is set again below.
			view = (TextView) mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		view.setText(mItems.get(position).getTitle());
		return view;
	}
}
