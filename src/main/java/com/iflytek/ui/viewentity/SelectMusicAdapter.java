package com.iflytek.ui.viewentity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.control.MultiLineTextView;
import com.iflytek.control.PlayButton;
import com.iflytek.voiceshow.R;

import java.util.List;

/**
 * Rows of local audio files to pick a ring from (SelectRingViewEntity: local music and
 * downloaded rings). Play, set and row taps go to the OnPlayItemListener with the row and the
 * list type; the playing row shows the stop icon, the row set last is shown selected.
 */
public class SelectMusicAdapter extends SupportPlayerViewAdapter {

	/** What a pickable audio item shows. */
	public interface SelectAudioDataModel {
		String getTitle();
	}

	/** Taps on a row, with the row's position and the list type given to the adapter. */
	public interface OnPlayItemListener {
		void onPlayItem(int position, int listType);

		void onSetItem(int position, int listType);

		void onClickItem(int position, int listType);

		void onClickDownloadCtl(int position, int listType);
	}

	private final Activity mActivity;

	private final List<? extends SelectAudioDataModel> mItems;

	private final OnPlayItemListener mListener;

	private final int mListType;

	private int mSelection = -1;

	/**
	 * @param bliType the setting the list picks for (taken by the listener, not by the rows)
	 * @param listView the list showing these rows
	 */
	public SelectMusicAdapter(Activity activity, List<? extends SelectAudioDataModel> items,
			OnPlayItemListener listener, int listType, int bliType, ListView listView) {
		mActivity = activity;
		mItems = items;
		mListener = listener;
		mListType = listType;
	}

	/** Marks the row that was set as the ring. */
	public void setSelection(int position) {
		mSelection = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.set_ringtone_item2, null);
			holder = new ViewHolder();
			holder.name = (MultiLineTextView) convertView.findViewById(R.id.ring_name);
			holder.playButton = (PlayButton) convertView.findViewById(R.id.play_ctrl);
			holder.select = (TextView) convertView.findViewById(R.id.select);
			convertView.findViewById(R.id.ringitem_singer).setVisibility(View.GONE);
			convertView.findViewById(R.id.work_download_layout_parent).setVisibility(View.GONE);
			convertView.setTag(holder);
		}
		holder.name.setMultiLinesText(mItems.get(position).getTitle(), 0);
		holder.playButton.setPauseBgImg(R.drawable.btn_play_stop);
		holder.playButton.setPlayStatusIcon(position == mPlayIndex ? R.drawable.btn_play_stop
				: R.drawable.btn_play_start);
		holder.select.setSelected(position == mSelection);

		// Set on every bind: the listeners capture the position of the row shown now.
		holder.playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onPlayItem(position, mListType);
				}
			}
		});
		holder.select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onSetItem(position, mListType);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickItem(position, mListType);
				}
			}
		});
		return convertView;
	}

	private static final class ViewHolder {
		MultiLineTextView name;
		PlayButton playButton;
		TextView select;
	}
}
