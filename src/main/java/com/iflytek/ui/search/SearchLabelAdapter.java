/*
 * Binds each row to the keyword list held by reference, so the list must not change without the
 * adapter being told. Rows are TextViews recycled by the ListView, and the click listener is
 * attached only once per inflated row. Because of that, the keyword a row reports comes from the
 * row's tag and not from a captured position.
 */
package com.iflytek.ui.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.voiceshow.R;

import java.util.List;

/**
 * Rows of search keywords (hot words offered when a search found nothing); tapping a row hands
 * its keyword to the OnSearchKeyWordsListener.
 */
public class SearchLabelAdapter extends BaseAdapter {

	public interface OnSearchKeyWordsListener {
		void onClickKeyWord(String keyWord);
	}

	private final LayoutInflater mInflater;

	private final List<String> mKeyWords;

	private final OnSearchKeyWordsListener mListener;

	public SearchLabelAdapter(Activity activity, List<String> keyWords, OnSearchKeyWordsListener listener) {
		mInflater = LayoutInflater.from(activity);
		mKeyWords = keyWords;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mKeyWords == null ? 0 : mKeyWords.size();
	}

	@Override
	public String getItem(int position) {
		return mKeyWords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) mInflater.inflate(R.layout.ui_search_label_item, parent, false);
			// This runs only for a newly inflated row. Reading the tag at click time lets one
			// listener serve every keyword the recycled row later shows.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onClickKeyWord((String) v.getTag());
					}
				}
			});
		}
		String keyWord = getItem(position);
		view.setText(keyWord);
		// The tag is refreshed on every bind. Without this, a recycled row would hand the listener
		// the keyword it showed before.
		view.setTag(keyWord);
		return view;
	}
}
