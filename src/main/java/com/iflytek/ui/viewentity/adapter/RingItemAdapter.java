package com.iflytek.ui.viewentity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.control.MultiLineTextView;
import com.iflytek.control.PlayButton;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.CountFormatter;
import com.iflytek.ui.helper.ProgressFormatter;
import com.iflytek.voiceshow.R;

import java.util.List;

/**
 * Rows of a user's works or liked rings (UserWorkViewEntity), on the ring row layout: tapping a
 * row opens its menu layer (set colour ring, set ring, download, like or delete) and plays it;
 * the open row shows the download progress while its ring downloads (download state 0 idle,
 * 1 downloading, 2 stopped). Every tap goes to the ItemListener with the row and its item.
 */
public class RingItemAdapter extends BaseAdapter {

	public interface ItemListener {
		void onClickPlay(int position, RingResItem item);

		/** The row's title was tapped: open or close its menu layer. */
		void onClickOpen(int position, RingResItem item);

		/** Download the ring; onlyDown: keep it only, otherwise set it as a ring afterwards. */
		void onClickDownload(int position, RingResItem item, boolean onlyDown);

		void onClickDownloadCtrl(int position, RingResItem item);

		void onClickDelete(int position, RingResItem item);

		void onClickLike(int position, RingResItem item);

		void onClickSetColorRing(int position, RingResItem item);

		/** A closed row was tapped and opens: play it. */
		void onClickRingItem(int position, RingResItem item);
	}

	private final LayoutInflater mInflater;

	private final List<RingResItem> mItems;

	private final ListView mListView;

	private final boolean mShowDelete;

	private final int mEnjoyResId;

	private final boolean mShowNickName;

	private final ItemListener mListener;

	private int mOpenIndex = -1;

	private int mPlayingIndex = -1;

	private PlayableItem mPlayableItem;

	private int mDialogIndex = -1;

	private int mDownloadState = 0;

	private int mProgress = 0;

	private int mProgressMax = 0;

	/**
	 * @param items the rings, may be null (no rows)
	 * @param showDelete the menu offers delete instead of like (the user's own works)
	 * @param enjoyResId the like icon of every row, or -1 for the icon of each ring's like state
	 * @param showNickName show the line under the title (author / singer)
	 * @param itemStyle the page style (1 store page); every style draws the same row
	 * @param isMe the list is the user's own (taken by the listener)
	 */
	public RingItemAdapter(Activity activity, List<RingResItem> items, ListView listView, boolean showDelete,
			int enjoyResId, boolean showNickName, int itemStyle, boolean isMe, ItemListener listener) {
		mInflater = LayoutInflater.from(activity);
		mItems = items;
		mListView = listView;
		mShowDelete = showDelete;
		mEnjoyResId = enjoyResId;
		mShowNickName = showNickName;
		mListener = listener;
	}

	public void setPlayableItem(PlayableItem item) {
		mPlayableItem = item;
	}

	public void setPlayingIndex(int index) {
		mPlayingIndex = index;
	}

	public int getOpenIndex() {
		return mOpenIndex;
	}

	/** Opens the menu layer of one row (-1: none). */
	public void setOpenIndex(int index) {
		mOpenIndex = index;
		notifyDataSetChanged();
	}

	/** The row whose ring plays in a dialog (-1: none). */
	public void setDialogIndex(int index) {
		mDialogIndex = index;
	}

	public int getDownloadState() {
		return mDownloadState;
	}

	public void setDownloadState(int state) {
		mDownloadState = state;
		notifyDataSetChanged();
	}

	/** The open row's download has been started: progress from zero. */
	public void markDownloadStarted() {
		mProgress = 0;
		mProgressMax = 0;
		setDownloadState(1);
	}

	/** New progress of the open row's download; the row on screen is updated in place. */
	public void updateProgress(int progress, int max) {
		mProgress = progress;
		mProgressMax = max;
		if (mOpenIndex < 0 || mListView == null) {
			return;
		}
		View row = mListView.getChildAt(mOpenIndex + mListView.getHeaderViewsCount()
				- mListView.getFirstVisiblePosition());
		if (row != null && row.getTag() instanceof ViewHolder) {
			bindProgress((ViewHolder) row.getTag());
		}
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
			convertView = mInflater.inflate(R.layout.ringitem, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			// Taps beside the row's controls stay with the row.
			convertView.setOnClickListener(new ContainerClickListener());
		}
		final RingResItem item = mItems.get(position);
		holder.indexText.setText(String.valueOf(position + 1));
		holder.titleText.setMultiLinesText(item.getTitle(), 0);
		holder.singerText.setText(item.mSinger);
		holder.singerText.setVisibility(mShowNickName ? View.VISIBLE : View.GONE);
		holder.enjoyCountText.setText(CountFormatter.format(item.getLikeCount()));
		if (mEnjoyResId != -1) {
			holder.enjoyImage.setImageResource(mEnjoyResId);
		} else {
			holder.enjoyImage.setImageResource(item.isLike() ? R.drawable.like_true : R.drawable.like_false);
		}
		bindPlayState(holder, position);
		bindMenu(holder, position);

		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					boolean opening = mOpenIndex != position;
					mListener.onClickOpen(position, item);
					if (opening) {
						mListener.onClickRingItem(position, item);
					}
				}
			}
		});
		holder.playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickPlay(position, item);
				}
			}
		});
		View.OnClickListener likeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickLike(position, item);
				}
			}
		};
		holder.enjoyContainer.setOnClickListener(likeListener);
		holder.storeRingText.setOnClickListener(mShowDelete ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickDelete(position, item);
				}
			}
		} : likeListener);
		holder.setColorRingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickSetColorRing(position, item);
				}
			}
		});
		holder.setLocalRingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickDownload(position, item, false);
				}
			}
		});
		holder.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickDownload(position, item, true);
				}
			}
		});
		holder.downloadControlImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickDownloadCtrl(position, item);
				}
			}
		});
		return convertView;
	}

	/** The playing row shows stop (or loading), the others play; a dialog's row shows play. */
	private void bindPlayState(ViewHolder holder, int position) {
		PlayState state = null;
		if (mPlayableItem != null && position == mPlayingIndex && position != mDialogIndex) {
			PlayerService service = MyApplication.getInstance().getPlayerService();
			if (service != null && service.getCurrentItem() == mPlayableItem) {
				state = service.getPlayState();
			}
		}
		holder.playButton.setPauseBgImg(R.drawable.btn_play_stop);
		if (state == PlayState.PLAYING) {
			holder.playButton.setPlayStatusIcon(R.drawable.btn_play_stop);
		} else if (state == PlayState.PREPARE || state == PlayState.OPENING) {
			holder.playButton.showLoading();
		} else {
			holder.playButton.setPlayStatusIcon(R.drawable.btn_play_start);
		}
	}

	/** Only the open row shows its layer: the menu, or the download progress while it downloads. */
	private void bindMenu(ViewHolder holder, int position) {
		if (position != mOpenIndex) {
			holder.businessLayout.setVisibility(View.GONE);
			return;
		}
		holder.businessLayout.setVisibility(View.VISIBLE);
		boolean downloading = mDownloadState != 0;
		holder.menuLayout.setVisibility(downloading ? View.GONE : View.VISIBLE);
		holder.downloadLayout.setVisibility(downloading ? View.VISIBLE : View.GONE);
		holder.downloadProgressLayout.setVisibility(downloading ? View.VISIBLE : View.GONE);
		holder.storeRingText.setText(mShowDelete ? "\u5220\u9664" : "\u6536\u85cf");
		holder.setLocalRingText.setText("\u8bbe\u94c3\u58f0");
		holder.setColorRingText.setText(R.string.work_menu_colorring);
		holder.downloadControlImage.setImageResource(mDownloadState == 1
				? R.drawable.btn_download_control_pause : R.drawable.btn_download_control_start);
		bindProgress(holder);
	}

	private void bindProgress(ViewHolder holder) {
		holder.downloadProgressText.setText(ProgressFormatter.format(mProgress, mProgressMax));
		holder.downloadProgressBar.setMax(mProgressMax);
		holder.downloadProgressBar.setProgress(mProgress);
	}

	private static final class ViewHolder {
		final View container;
		final TextView indexText;
		final PlayButton playButton;
		final MultiLineTextView titleText;
		final TextView singerText;
		final View businessLayout;
		final View menuLayout;
		final TextView setColorRingText;
		final View downloadButton;
		final TextView storeRingText;
		final TextView setLocalRingText;
		final View enjoyContainer;
		final TextView enjoyCountText;
		final ImageView enjoyImage;
		final View downloadLayout;
		final View downloadProgressLayout;
		final ImageView downloadControlImage;
		final TextView downloadProgressText;
		final ProgressBar downloadProgressBar;

		ViewHolder(View v) {
			container = v.findViewById(R.id.ringitem_title_layout);
			indexText = (TextView) v.findViewById(R.id.ringitem_index);
			playButton = (PlayButton) v.findViewById(R.id.ringitem_play_btn);
			titleText = (MultiLineTextView) v.findViewById(R.id.ringitem_title);
			singerText = (TextView) v.findViewById(R.id.ringitem_singer);
			businessLayout = v.findViewById(R.id.work_business_layout);
			menuLayout = v.findViewById(R.id.work_menu_layout);
			setColorRingText = (TextView) v.findViewById(R.id.work_set_colorring);
			downloadButton = v.findViewById(R.id.work_download_ring);
			storeRingText = (TextView) v.findViewById(R.id.work_store_ring);
			setLocalRingText = (TextView) v.findViewById(R.id.work_set_localring);
			enjoyContainer = v.findViewById(R.id.ringitem_enjoy_image_container);
			enjoyCountText = (TextView) v.findViewById(R.id.enjoy_count);
			enjoyImage = (ImageView) v.findViewById(R.id.enjoy_image);
			downloadLayout = v.findViewById(R.id.work_download_layout);
			downloadProgressLayout = v.findViewById(R.id.work_downloadprogress_layout);
			downloadControlImage = (ImageView) v.findViewById(R.id.work_download_control);
			downloadProgressText = (TextView) v.findViewById(R.id.work_download_progress_text);
			downloadProgressBar = (ProgressBar) v.findViewById(R.id.work_download_progressdlg_pb);
		}
	}
}
