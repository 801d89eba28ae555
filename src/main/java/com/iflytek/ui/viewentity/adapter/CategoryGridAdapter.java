package com.iflytek.ui.viewentity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.http.protocol.querycolumnlist.Column;
import com.iflytek.voiceshow.R;

import java.util.List;

/**
 * The grid of the home "more categories" popup: the categories that have no tab of their own,
 * i.e. all but the first TAB_COUNT (cell 0 is category TAB_COUNT, the index the popup reports).
 */
public class CategoryGridAdapter extends BaseAdapter {

	/** Categories shown as the home screen's own tabs, left out of the grid. */
	public static final int TAB_COUNT = 4;

	private final LayoutInflater mInflater;

	private final List<Column> mColumns;

	public CategoryGridAdapter(Context context, List<Column> columns) {
		mInflater = LayoutInflater.from(context);
		mColumns = columns;
	}

	@Override
	public int getCount() {
		return mColumns == null ? 0 : Math.max(0, mColumns.size() - TAB_COUNT);
	}

	@Override
	public Column getItem(int position) {
		return mColumns.get(position + TAB_COUNT);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) mInflater.inflate(R.layout.ui_category_grid_item, parent, false);
		}
		Column column = getItem(position);
		view.setText(column == null ? null : column.name);
		return view;
	}
}
