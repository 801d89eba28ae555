/*
 * Supplies list rows that show each item's content with a one-based number beside it. Row views
 * are reused through a ViewHolder stored as the view's tag.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.http.protocol.querytextcategorylist.QueryTextCategoryListResult;
import com.iflytek.voiceshow.R;

import java.util.List;

public class ExampleAdapter extends BaseAdapter{
	private List<QueryTextCategoryListResult.Item> mList = null;
	private LayoutInflater mInflate = null;
	private Context mConetxt = null;
	public ExampleAdapter(Context context,List<QueryTextCategoryListResult.Item> list){
		mConetxt = context;
		mList = list;
		mInflate = LayoutInflater.from(mConetxt);
	}

	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns the position itself, boxed, not the list item; the item ID is also just the
	 * position.
	 */
	public Object getItem(int index) {
		return index;
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(int index, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		// A recycled row already carries its holder in the tag, so inflation and view lookups
		// happen only for new rows.
		if(view == null){
			holder = new ViewHolder();
			view = mInflate.inflate(R.layout.exampledlgitem, null);
			holder.mContent = (TextView) view.findViewById(R.id.examplecontent);
			holder.mIndex = (TextView) view.findViewById(R.id.exampleindex);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		// Position 0 is labelled "1".
		holder.mIndex.setText(String.valueOf(index+1));
		holder.mContent.setText(mList.get(index).content);
		return view;
	}
	private static class ViewHolder{
		private TextView mContent;
		private TextView mIndex;
	}

}
