/*
 * Turns a list of RingResItem search results into ListView rows. Each row shows a rank number, a
 * play button, a title and singer, and an action panel that expands for at most one row at a time.
 * Callers drive it through setPlayingIndex, setOpenIndex, setDownloadState and
 * updateDownloadProgress; each stores row state in fields and then rebinds through
 * notifyDataSetChanged and getView, except progress, which is written straight into the open row's
 * visible view. getView asks the PlayerService which play icon to show, and setOnClickListeners
 * routes the row's controls to OnSearchRingClickListener callbacks. Two configuration flags, read
 * at construction, choose which of three button sets the panel shows.
 */
package com.iflytek.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.config.AppConfig;
import com.iflytek.control.ExpandAnimation;
import com.iflytek.control.MultiLineTextView;
import com.iflytek.control.PlayButton;
import com.iflytek.control.ShrinkAnimation;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.LocalFileItem;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.CountFormatter;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.ui.helper.ProgressFormatter;
import com.iflytek.ui.helper.ViewHelper;
import com.iflytek.ui.viewentity.adapter.RingListAdapter;
import com.iflytek.ui.viewentity.adapter.RingResHelper;
import com.iflytek.utility.SafeParser;
import com.iflytek.voiceshow.R;

import java.util.List;

public class SearchRingListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Row whose ring is current in the player, or -1 for none; isPlaying and isBuffering can only
	 * be true for this row.
	 */
	private int mPlayingIndex = -1;
	/**
	 * Row whose action panel is open, or -1 for none; only this row gets panel listeners and is
	 * laid out by showBLILayout.
	 */
	private int mOpeningItem = -1;
	private LayoutInflater mLayoutInflater;
	private List<RingResItem> mItems;
	/**
	 * Compared by identity with the PlayerService's current item, so the play icon changes only
	 * once the caller passes the very object handed to the player.
	 */
	private PlayableItem mPlayItem;
	/**
	 * May be null; every callback path either checks it or runs only for the open row, where
	 * setOnClickListeners has already required it to be set.
	 */
	private OnSearchRingClickListener mListener;

	/**
	 * 不同排名列表，使用不同颜色
	 */
	private int INDEX_COLOR1;
	/**
	 * Grey for ranks from 4 onward, while INDEX_COLOR1 marks the first three ranks.
	 */
	private int INDEX_COLOR2;

	private ListView mListView;

	/**
	 * Progress of the single download shown in the open row; the values survive rebinds so a
	 * recycled view can redraw them, and resetProgress sets both back to 0.
	 */
	private int mCurSize = 0;
	private int mTotalSize = 0;

	/**
	 * 0 shows the action menu, 1 the running download with progress, 2 the paused download; any
	 * other value leaves the panel as the recycled view last had it.
	 */
	private int mDownloadState;

	/**
	 * 设彩铃按钮文字
	 */
	private String mSetColorRingCountString;
	private String mSetColorRingTip;
	/**
	 * 是否支持彩铃
	 */
	private boolean mHasColRing;
	
	/** 是否仅支持设置和下载 */
	private boolean isJustSetAndDownload;

	/**
	 * Both configuration flags are read once here, so a later change in AppConfig only shows up in
	 * a newly built adapter.
	 */
	public SearchRingListAdapter(Context context, List<RingResItem> items,
			ListView listview, String commtTip, int index1Color, int index2Color,
			OnSearchRingClickListener l) {
		mLayoutInflater = LayoutInflater.from(context);

		mItems = items;
		mListView = listview;
		mContext = context;
		mListener = l;

		mDownloadState = 0;

		mSetColorRingCountString = mContext.getResources().getString(
				R.string.work_menu_colorring_with_nub);
		mSetColorRingTip = mContext.getResources().getString(
				R.string.work_menu_colorring);

		INDEX_COLOR1 = mContext.getResources().getColor(
				R.color.client_normal_red);
		INDEX_COLOR2 = Color.parseColor("#808080");
		
		/** 查询是否支持个性化彩铃 */
		mHasColRing = AppConfig.getInstance(mContext).isCanSetColRing();
		isJustSetAndDownload = AppConfig.getInstance(mContext).isJustSetAndDownload();
	}

	public void setPlayItem(PlayableItem playItem) {
		mPlayItem = playItem;
	}

	/**
	 * Rebinds only when the state really changes, so setting the same state again does not replay
	 * the open row's expand animation.
	 */
	public void setDownloadState(int state) {
		if (mDownloadState != state) {
			mDownloadState = state;
			notifyDataSetChanged();
		}
	}

	public int getDownloadState() {
		return mDownloadState;
	}

	public void resetProgress() {
		mCurSize = 0;
		mTotalSize = 0;
	}

	/**
	 * A non-positive current size is dropped once progress has begun: with 500 stored, an update
	 * of 0 is ignored, while the first update of a fresh download goes through. With a ListView,
	 * the open row's text and bar are written in place without rebinding every row; if no child
	 * view comes back for that row, showDownloadingLayout draws the stored sizes on its next bind.
	 */
	public void updateDownloadProgress(int curSize, int totalSize) {
		if (curSize <= 0 && mCurSize > 0) {
			return;
		}

		mCurSize = curSize;

		mTotalSize = totalSize;

		if (mListView == null) {
			notifyDataSetChanged();
		} else {
			if (mOpeningItem >= 0) {
				View childView = RingListAdapter.getChildViewAt(mOpeningItem,
						mListView);
				if (childView != null) {
					ViewHolder holder = (ViewHolder) childView.getTag();
					if (holder != null) {
						holder.mDownloadProgressTV
								.setText(ProgressFormatter.formatProgress(
										mCurSize, mTotalSize));
						holder.mDownloadProgressBar.setMax(totalSize);
						holder.mDownloadProgressBar.setProgress(curSize);
					}
				}
			}
		}
	}

	/**
	 * A null list counts as empty.
	 */
	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	/**
	 * Returns the boxed position itself, not the RingResItem at that position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds one row's child views so a recycled row can be rebound without new findViewById calls;
	 * getView stores it as the row's tag.
	 */
	private static final class ViewHolder {
		/** 铃声标题边的序号 */
		public TextView mIndexView;

		/** 点击区域：歌手和歌名 */
		public View mTitleLayout;

		/** 点击区域：播放 */
		public PlayButton mPlayCtrl;

		/** 歌手名 */
		public TextView mSingerTV;

		/** 歌名 */
		public MultiLineTextView mTitle;

		/** 操作面板 */
		public View mBLILayout;

		/** Section：操作面板 */
		public View mBLIMenuLayout;

		/**
		 * 设为彩铃
		 */
		public TextView mSetColorRingLayout;

		/** 喜欢该铃声 */
		public View mEnjoyContainer;
		public TextView mEnjoyCount;
		public ImageView mEnjoyImage;

		public View mDownloadRingLayout;
		public TextView mStoreLayout;
		public TextView mSetLocalRingLayout;
		/** 设为联系人铃声 */
		public View mSetContactLayout;
		public View mDownloadLayout;
		public View mDownloadProgressLayout;

		public TextView mDownloadProgressTV;
		public ProgressBar mDownloadProgressBar;
		public ImageView mDownloadCtlIV;
	}

	/**
	 * Looks up each child of a newly inflated search_ring_list_item once; the casts require those
	 * ids to be the named widget types in that layout.
	 */
	private ViewHolder initViewHolder(View layout) {
		ViewHolder holder = new ViewHolder();

		holder.mTitleLayout = layout.findViewById(R.id.ringitem_title_inner_layout);
		holder.mIndexView = (TextView) layout.findViewById(R.id.ringitem_index);
		holder.mPlayCtrl = (PlayButton) layout
				.findViewById(R.id.ringitem_play_btn);
		holder.mSingerTV = (TextView) layout.findViewById(R.id.ringitem_singer);
		holder.mTitle = (MultiLineTextView) layout.findViewById(R.id.ringitem_title);

		holder.mBLILayout = layout.findViewById(R.id.work_business_layout);
		holder.mBLIMenuLayout = layout.findViewById(R.id.work_menu_layout);
		holder.mSetColorRingLayout = (TextView) layout
				.findViewById(R.id.work_set_colorring);
		holder.mDownloadRingLayout = (View) layout
				.findViewById(R.id.work_download_ring);
		holder.mStoreLayout = (TextView) layout.findViewById(R.id.work_store_ring);
		holder.mSetLocalRingLayout = (TextView) layout.findViewById(R.id.work_set_localring);
		holder.mSetContactLayout = (View) layout.findViewById(R.id.work_contact_set_ring);
		holder.mEnjoyContainer = (View) layout
				.findViewById(R.id.ringitem_enjoy_image_container);
		holder.mEnjoyCount = (TextView) layout.findViewById(R.id.enjoy_count);
		holder.mEnjoyImage = (ImageView) layout.findViewById(R.id.enjoy_image);
		holder.mDownloadLayout = layout.findViewById(R.id.work_download_layout);
		holder.mDownloadProgressLayout = layout
				.findViewById(R.id.work_downloadprogress_layout);

		holder.mDownloadCtlIV = (ImageView) layout
				.findViewById(R.id.work_download_control);
		holder.mDownloadProgressTV = (TextView) layout
				.findViewById(R.id.work_download_progress_text);
		holder.mDownloadProgressBar = (ProgressBar) layout
				.findViewById(R.id.work_download_progressdlg_pb);

		return holder;
	}

	/**
	 * Binds in a fixed order: reuse or inflate the row, then set the rank and its colour, attach
	 * listeners, pick the play icon, open or collapse the panel, and last fill the panel buttons
	 * for the current mode.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View layout = null;
		// A convertView without a ViewHolder tag is not reused; inflating with a null parent
		// leaves the row's root layout params for the ListView to supply.
		if (convertView != null && convertView.getTag() != null) {
			layout = (View) convertView;
			holder = (ViewHolder) convertView.getTag();
		} else {
			layout = mLayoutInflater.inflate(R.layout.search_ring_list_item,
					null);
			holder = this.initViewHolder(layout);
			layout.setTag(holder);
		}

		/** 保存标题原有的padding，下面重新设置时使用 */
		int paddingRight = holder.mTitle.getPaddingRight();
		// The title's right and top padding are read before binding so that setPadding below keeps
		// them while zeroing left and bottom padding.
		int paddingBottom = holder.mTitle.getPaddingTop();

		RingResItem item = mItems.get(position);
		/** 设定铃声在列表中的序号 */
		holder.mIndexView.setText(String.valueOf(position + 1));
		// Positions 0, 1 and 2 take INDEX_COLOR1 so the top three ranks stand out; every later
		// rank uses INDEX_COLOR2.
		switch (position) {
		case 0: {
			holder.mIndexView.setTextColor(INDEX_COLOR1);
			break;
		}
		case 1: {
			holder.mIndexView.setTextColor(INDEX_COLOR1);
			break;
		}
		case 2: {
			holder.mIndexView.setTextColor(INDEX_COLOR1);
			break;
		}
		default: {
			holder.mIndexView.setTextColor(INDEX_COLOR2);
			break;
		}
		}

		holder.mIndexView.setText(String.valueOf(position + 1));
		// From position 999 the label shows four digits ("1000" and up), so the text drops from
		// 14sp to 12sp to fit.
		if (position >= 999) {
			holder.mIndexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		} else {
			holder.mIndexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}

		if (item != null) {
			/* 设置点击监听 */
			setOnClickListeners(holder, layout, position, item);

			holder.mTitle.setVisibility(View.VISIBLE);
			holder.mTitle.setPadding(0, paddingBottom, paddingRight, 0);
			holder.mPlayCtrl.setVisibility(View.VISIBLE);

			setToSearchTitleMode(holder, false);
			
			
			
			/** 设置textview文本样式(带彩铃、可设彩铃、喜欢、试听、和弦) */
			if(mHasColRing){
				/** 具有彩铃权限,显示彩铃信息 */
				holder.mTitle.setMultiLinesText(item.getTitle(),RingResHelper
						.getInstance().getRingResFlags(item));
			}else{
				holder.mTitle.setMultiLinesText(item.getTitle(), 0);
			}

			// The playing row gets the stop icon plus a progress animation whose duration comes
			// from PlayerHelper, and a buffering row gets the loading indicator. Every other row
			// gets the start icon, including the playing index while paused or stopped.
			if (position == mPlayingIndex && isPlaying(position)) {
				holder.mPlayCtrl.setPlayStatusIcon(R.drawable.btn_play_stop);
				int proAnimTime = PlayerHelper.getInstance(null).getProAnimTime();
				holder.mPlayCtrl.startProAnim(proAnimTime);
			} else {
				if (position == mPlayingIndex && isBuffering(position)) {
					holder.mPlayCtrl.showLoading();
				} else {
					holder.mPlayCtrl.setPlayStatusIcon(R.drawable.btn_play_start);
				}
			}
			holder.mPlayCtrl.setPauseBgImg(R.drawable.btn_play_stop);

			// Only the open row is given the panel; every other row is collapsed and loses its
			// panel listeners so a recycled view cannot fire actions for another ring.
			if (position == mOpeningItem) {
				showBLILayout(holder, item, position);
			} else {
				hideBILLayout(holder, position);
				clearDownloadListener(holder);
			}

			/** 设彩铃文本显示 */
			if(!StringUtils.isBlank(item.mDiyRingCount) && !"0".equals(item.mDiyRingCount)){
				// A count such as "1200" is passed through CountFormatter into the counted label,
				// and a blank or "0" count falls back to the plain label; the mode branch below
				// sets the button's final text again.
				holder.mSetColorRingLayout.setText(String.format(
						mSetColorRingCountString, CountFormatter
								.formatCount(item.mDiyRingCount)));
			}else {
				holder.mSetColorRingLayout.setText(mSetColorRingTip);
			}

			// RingResHelper joins singer and description into one line.
			holder.mSingerTV.setText(RingResHelper.getInstance()
					.joinWithSeparator(item.mSinger, item.mRingResDesc));

			/** 喜欢数 */
			String enjoyCount = CountFormatter.formatCount(item.getLikeCount());
			holder.mEnjoyCount.setText(enjoyCount);

			/* 操作面板按钮的文字和图标 */
			String store = null;
			String set_local_ring = null;
			String set_colorring = null;
			Drawable store_draw = null;
			Drawable colorring_draw = null;
			Drawable localring_draw = null;
			// There are three modes. Colour-ring mode shows the like area plus store, set-ring and
			// colour-ring buttons. Set-and-download mode hides everything but set-ring and
			// download. The remaining mode shows the contact button and relabels the other three
			// as alarm, SMS and incoming call.
			if(mHasColRing){
				holder.mSetContactLayout.setVisibility(View.GONE);
				holder.mEnjoyContainer.setVisibility(View.VISIBLE);
				
				if (!StringUtils.isBlank(item.mDiyRingCount)
						&& !"0".equals(item.mDiyRingCount)) {
					set_colorring = String.format(mSetColorRingCountString,
							CountFormatter.formatCount(item.mDiyRingCount));
				} else {
	
					set_colorring = mContext.getResources().getString(
							R.string.work_menu_colorring);
				}
				store = "收藏";
				set_local_ring = "设铃声";
				// The store icon follows the like state: like_true goes with
				// btn_setwork_store_true, like_false with btn_setwork_store_false.
				if (item.isLike()) {
					holder.mEnjoyImage.setImageResource(R.drawable.like_true);
					store_draw = mContext.getResources().getDrawable(
							R.drawable.btn_setwork_store_true);
				} else {
					holder.mEnjoyImage.setImageResource(R.drawable.like_false);
					store_draw = mContext.getResources().getDrawable(
							R.drawable.btn_setwork_store_false);
				}

				localring_draw = mContext.getResources().getDrawable(
						R.drawable.btn_setwork_localring);
				colorring_draw = mContext.getResources().getDrawable(
						R.drawable.btn_setwork_colorring);
			}else if (isJustSetAndDownload) {
				// 仅支持设置和下载需求
				holder.mEnjoyContainer.setVisibility(View.GONE);
				holder.mSetColorRingLayout.setVisibility(View.GONE);
				holder.mSetContactLayout.setVisibility(View.GONE);
				holder.mStoreLayout.setVisibility(View.GONE);
				
				set_local_ring = "设铃声";
				localring_draw = mContext.getResources().getDrawable(
						R.drawable.btn_setwork_localring);
			} else {
				holder.mSetContactLayout.setVisibility(View.VISIBLE);
				holder.mEnjoyContainer.setVisibility(View.GONE);

				store = "闹铃";
				set_local_ring = "短信";
				set_colorring = "来电";
				store_draw = mContext.getResources().getDrawable(R.drawable.set_localring_dialog_alarm_48);
				localring_draw = mContext.getResources().getDrawable(R.drawable.set_localring_dialog_sms_48);
				colorring_draw = mContext.getResources().getDrawable(R.drawable.set_localring_dialog_ring_48);
			}
			// Each call replaces all four compound drawables, so a drawable left null in a mode
			// also clears any icon the recycled view still carried.
			holder.mStoreLayout.setCompoundDrawablesWithIntrinsicBounds(null, store_draw, null, null);
			holder.mSetLocalRingLayout.setCompoundDrawablesWithIntrinsicBounds(null, localring_draw, null, null);
			holder.mSetColorRingLayout.setCompoundDrawablesWithIntrinsicBounds(null, colorring_draw, null, null);

			// In set-and-download mode the store and colour-ring labels are null, which empties
			// buttons that branch has already hidden.
			holder.mStoreLayout.setText(store);
			holder.mSetLocalRingLayout.setText(set_local_ring);
			holder.mSetColorRingLayout.setText(set_colorring);
		}
		return layout;
	}

	/**
	 * Increments the play-count string of an in-range item. A blank count first becomes "0", "41"
	 * becomes "42", and text that does not parse counts as 0 and so becomes "1"; out-of-range
	 * positions and null items change nothing.
	 */
	public void addPlayCount(int position) {
		if (position >= 0 && position < mItems.size()) {
			RingResItem item = mItems.get(position);
			if (item != null) {
				if (StringUtils.isBlank(item.mPlayCount)) {
					item.mPlayCount = "0";
				}

				int compareVal = SafeParser.parseIntOrDefault(item.mPlayCount,
						0);
				compareVal++;
				item.mPlayCount = String.valueOf(compareVal);

				notifyDataSetChanged();
			}
		}
	}

	public int getOpenIndex() {
		return mOpeningItem;
	}

	public int getPlayingIndex() {
		return mPlayingIndex;
	}

	/**
	 * True only for the playing row, and only when the service reports PLAYING for the same object
	 * set through setPlayItem; if there is no service the result is false.
	 */
	private boolean isPlaying(int position) {
		boolean b = false;
		if (mPlayingIndex == position) {
			PlayerService playerService = MyApplication.getInstance()
					.getPlayerService();
			if (playerService != null) {
				PlayState state = playerService.getPlayState();
				PlayableItem tmpItem = playerService.getPlayingItem();
				if (state != null && state == PlayState.PLAYING
						&& tmpItem == mPlayItem) {
					b = true;
				}
			}
		}
		return b;
	}

	/**
	 * Local files never count as buffering, so they skip the loading indicator; other items count
	 * as buffering while the service is in PREPARE or OPENING and its current item is mPlayItem by
	 * identity.
	 */
	private boolean isBuffering(int position) {
		boolean b = false;
		if (mPlayingIndex == position) {
			PlayerService playerService = MyApplication.getInstance()
					.getPlayerService();
			if (playerService != null) {
				PlayableItem tmpItem = playerService.getPlayingItem();
				if (tmpItem instanceof LocalFileItem) {
					b = false;
				} else {
					PlayState state = playerService.getPlayState();
					if (state != null
							&& (state == PlayState.PREPARE || state == PlayState.OPENING)
							&& tmpItem == mPlayItem) {
						b = true;
					}
				}
			}
		}

		return b;
	}

	/**
	 * Position and item are mutable fields, so one instance cached in a view tag can be pointed at
	 * a new row by setInfo when the view is recycled.
	 */
	private abstract class BaseListener implements OnClickListener {
		protected RingResItem mResItem;
		protected int mPostion;

		public BaseListener(int position, RingResItem resItem) {
			mPostion = position;
			mResItem = resItem;
		}

		public void setInfo(int position, RingResItem resItem) {
			mPostion = position;
			mResItem = resItem;
		}
	}

	/**
	 * 铃声标题监听事件。在铃声条目：播放、打开面板、（关闭面板） 三个事件之间切换
	 * 
	 */
	private class OnClickRingItemListener extends BaseListener {

		public OnClickRingItemListener(int position, RingResItem resItem) {
			super(position, resItem);
		}

		@Override
		public void onClick(View v) {
			// A negative position or a missing callback makes the tap do nothing.
			if (mPostion >= 0 && mListener != null) {
				// Tapping the row that is already open while the player is idle calls only
				// onClickOpen, so the caller can collapse it. Any other tap calls onClickOpen and
				// then onClickPlay, in that order.
				if(mOpeningItem != -1 && !PlayerHelper.isPlayerBusy() && mOpeningItem == mPostion){
					/* 打开过面板：消失面板 */
					mListener.onClickOpen(mPostion, mResItem);
				}else{
					/* 1.打开面板 */
					mListener.onClickOpen(mPostion, mResItem);
					/*2.尝试播放之 */
					mListener.onClickPlay(mPostion, mResItem);
				}
			}
		}
	}

	/** 播放事件监听 */
	private class OnClickPlayListener extends BaseListener {

		public OnClickPlayListener(int position, RingResItem resItem) {
			super(position, resItem);
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onClickPlay(mPostion, mResItem);
			}

		}
	}

	/** 喜欢事件监听 */
	private class OnClickStoreListener extends BaseListener {

		/**
		 * The like area and, in colour-ring mode, the store button both use this class, so both
		 * report onClickLike.
		 */
		public OnClickStoreListener(int position, RingResItem resItem) {
			super(position, resItem);
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onClickLike(mPostion, mResItem);
			}

		}
	}

	/** 评论事件监听 */

	private class OnClickCommentListener extends BaseListener {

		public OnClickCommentListener(int position, RingResItem resItem) {
			super(position, resItem);
		}

		/**
		 * Sends the tap to onClickDetail with the stored position and item.
		 */
		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onClickDetail(mPostion, mResItem);
			}
		}
	}

	/**
	 * Every callback receives the row position and its RingResItem. The type passed to
	 * onClickDownload says which button was tapped: 0 for download, and 5 for set-ring in
	 * colour-ring or set-and-download mode. In the remaining mode, 1 is the colour-ring button, 2
	 * set-ring, 3 store and 4 contact.
	 */
	public interface OnSearchRingClickListener {
		public void onClickRingItem(int position, RingResItem resItem);

		public void onClickOpen(int position, RingResItem resItem);

		public void onClickPlay(int position, RingResItem resItem);

		public void onClickLike(int position, RingResItem resItem);

		public void onClickDetail(int position, RingResItem resItem);

		public void onClickShare(int position, RingResItem resItem);

		public void onClickDownload(int position, RingResItem resItem, int type);

		public void onClickDownloadCtrl(int position, RingResItem resItem);

		public void onClickSetColorRing(int position, RingResItem resItem);
	}

	/**
	 * 设置点击事件
	 * 
	 * @param holder
	 * @param layout
	 * @param index
	 * @param curItem
	 */
	private void setOnClickListeners(final ViewHolder holder, View layout,
			final int index, final RingResItem curItem) {
		// The empty listener makes the whole row clickable, so a tap outside the title, play
		// button and panel buttons is consumed by the row and reaches no callback.
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});

		/** 监听歌手歌名信息 */
		OnClickRingItemListener ringItemListener = (OnClickRingItemListener) holder.mTitleLayout
				.getTag();
		// Title and play listeners are cached in those views' plain tags; the ViewHolder lives in
		// the root layout's tag, so the two never clash.
		if (ringItemListener == null) {
			ringItemListener = new OnClickRingItemListener(index, curItem);
			holder.mTitleLayout.setTag(ringItemListener);
		} else {
			ringItemListener.setInfo(index, curItem);
		}
		holder.mTitleLayout.setOnClickListener(ringItemListener);

		/** 监听播放 */
		OnClickPlayListener playListener = (OnClickPlayListener) holder.mPlayCtrl
				.getTag();
		if (playListener == null) {
			playListener = new OnClickPlayListener(index, curItem);
			holder.mPlayCtrl.setTag(playListener);
		} else {
			playListener.setInfo(index, curItem);
		}
		holder.mPlayCtrl.setOnClickListener(playListener);

		// Panel buttons are wired only for the open row and only when a callback exists; the index
		// checks also rule out -1.
		if (mOpeningItem >= 0 && index == mOpeningItem && index >= 0
				&& mListener != null) {

			// The like area and the store button each cache their own OnClickStoreListener under a
			// keyed tag and point it at the new row with setInfo on reuse.
			if (mHasColRing) {
				OnClickStoreListener storeListener = (OnClickStoreListener) holder.mEnjoyContainer
						.getTag(R.id.adapter_clike_listener_tag);
				if (storeListener == null) {
					storeListener = new OnClickStoreListener(index, curItem);
					holder.mEnjoyContainer.setOnClickListener(storeListener);
					holder.mEnjoyContainer.setTag(
							R.id.adapter_clike_listener_tag, storeListener);
				} else {
					storeListener.setInfo(index, curItem);
					holder.mEnjoyContainer.setOnClickListener(storeListener);
				}

				// The colour-ring button is shown and wired only when RingResHelper says this ring
				// can be set, and is hidden otherwise.
				if (RingResHelper.getInstance().isColorRingSettable(curItem)) {
					holder.mSetColorRingLayout
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// 设个性彩铃
									mListener.onClickSetColorRing(index,
											curItem);
								}
							});

					holder.mSetColorRingLayout.setVisibility(View.VISIBLE);
				} else {
					holder.mSetColorRingLayout.setVisibility(View.GONE);
				}

				holder.mSetLocalRingLayout
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 设铃声
								mListener.onClickDownload(index, curItem, 5);
							}
						});
				
				storeListener = (OnClickStoreListener) holder.mStoreLayout
						.getTag(R.id.adapter_clike_listener_tag);
				if (storeListener == null) {
					storeListener = new OnClickStoreListener(index, curItem);
					holder.mStoreLayout.setOnClickListener(storeListener);
					holder.mStoreLayout.setTag(R.id.adapter_clike_listener_tag,
							storeListener);
				} else {
					storeListener.setInfo(index, curItem);
					holder.mStoreLayout.setOnClickListener(storeListener);
				}
			}else if (isJustSetAndDownload) {
				// 设铃声
				holder.mSetLocalRingLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onClickDownload(index, curItem, 5);
					}
				});
			} else {
				holder.mSetContactLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onClickDownload(index, curItem, 4);
					}
				});
				holder.mStoreLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onClickDownload(index, curItem, 3);
					}
				});
				holder.mSetColorRingLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onClickDownload(index, curItem, 1);
					}
				});
				holder.mSetLocalRingLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onClickDownload(index, curItem, 2);
					}
				});
			}

			// The download button (type 0) and the download control are wired in all three modes.
			holder.mDownloadRingLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 下载铃音
					mListener.onClickDownload(index, curItem, 0);
				}
			});

			holder.mDownloadCtlIV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onClickDownloadCtrl(index, curItem);
				}
			});
		} else {
			/* 未打开的条目清除旧的监听，避免复用View时执行到其他条目的监听事件 */
			clearDownloadListener(holder);
		}
	}

	/**
	 * 隐藏打开的事件面板
	 * 
	 * @param holder
	 * @param index
	 */
	private void hideBILLayout(ViewHolder holder, int index) {
		// API 14及以上对上次打开的条目使用收缩动画
		if (RingListAdapter.getSdkVersion() >= 14) {
			// On API 14 and above, only the row recorded in mHasOpenIndex animates closed, over
			// 250 ms. Resetting mHasOpenIndex to -1 afterwards makes later rebinds of that row
			// simply hide the panel instead of replaying the shrink.
			if (index == mHasOpenIndex) {
				// 有上次打开的相同index,进行关闭
				ShrinkAnimation sa = new ShrinkAnimation(
						holder.mBLILayout, 250);
				holder.mBLILayout.startAnimation(sa);
				mHasOpenIndex = -1;
			} else {
				holder.mBLILayout.setVisibility(View.GONE);
			}
		}else{
			holder.mBLILayout.setVisibility(View.GONE);
		}
		/* 隐藏播放按钮，显示序号 */
		showOrHidePlayBtn(holder, true);
	}

	/**
	 * 显示打开的事件面板
	 * 
	 * @param holder
	 * @param item
	 */
	private void showBLILayout(ViewHolder holder, RingResItem item, int index) {
		// Picks the panel content from mDownloadState; a value other than 0, 1 or 2 leaves the
		// panel views as the recycled row had them.
		switch (mDownloadState) {
		case 0:
			showSelectLayout(holder, item, index);
			break;
		case 1:
			showDownloadingLayout(holder, item, index);
			break;
		case 2:
			showPauseDownloadLayout(holder, item, index);
			break;
		default:

			break;
		}
	}

	/**
	 * 清除下载事件监听
	 * 
	 * @param holder
	 */
	private void clearDownloadListener(ViewHolder holder) {
		// Nulls every panel listener so a collapsed or recycled row reports no actions.
		holder.mBLIMenuLayout.setOnClickListener(null);
		holder.mSetColorRingLayout.setOnClickListener(null);
		holder.mDownloadRingLayout.setOnClickListener(null);
		holder.mSetLocalRingLayout.setOnClickListener(null);
		holder.mStoreLayout.setOnClickListener(null);
		holder.mEnjoyContainer.setOnClickListener(null);
		holder.mDownloadProgressLayout.setOnClickListener(null);
		holder.mDownloadCtlIV.setOnClickListener(null);
		holder.mDownloadProgressTV.setOnClickListener(null);
	}

	/**
	 * 显示铃声操作选择
	 * 
	 * @param holder
	 * @param item
	 */
	private void showSelectLayout(ViewHolder holder, RingResItem item, int index) {
		// The expand animation runs on every bind of the open row in state 0, so any
		// notifyDataSetChanged during that state replays it. Below API 14 the panel appears
		// without animation by zeroing its bottom margin, which needs LinearLayout params.
		if (RingListAdapter.getSdkVersion() >= 14) {
			ExpandAnimation ea = new ExpandAnimation(holder.mBLILayout, 250);
			holder.mBLILayout.startAnimation(ea);
		}else {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.mBLILayout.getLayoutParams(); 
			layoutParams.bottomMargin = 0;
		}
		// 显示播放按钮，隐藏序号
		showOrHidePlayBtn(holder, false);
		holder.mBLILayout.setVisibility(View.VISIBLE);
		
		holder.mBLIMenuLayout.setVisibility(View.VISIBLE);
		holder.mDownloadLayout.setVisibility(View.GONE);
		holder.mDownloadProgressLayout.setVisibility(View.GONE);

		// 当前打开的条目在支持彩铃时设置设彩铃按钮样式
		if (isCurrentOpenning(index) && item != null && mHasColRing) {
			// The colour-ring button style is applied only in colour-ring mode and only for a
			// non-null item.
			ViewHelper.applyColorRingStyle(mContext,
					holder.mSetColorRingLayout, holder.mSetColorRingLayout,
					true);
		}
	}

	private boolean isCurrentOpenning(int index) {
		return (index == mOpeningItem) ? true : false;
	}

	/**
	 * 显示下载进度
	 * 
	 * @param holder
	 * @param item
	 */
	private void showDownloadingLayout(ViewHolder holder, RingResItem item, int index) {
		// Progress is redrawn from the stored mCurSize and mTotalSize so a recycled row shows the
		// current value (0 of 0 right after resetProgress), and the control icon is set to pause.
		holder.mBLILayout.setVisibility(View.VISIBLE);
		holder.mBLIMenuLayout.setVisibility(View.GONE);
		holder.mDownloadLayout.setVisibility(View.VISIBLE);
		holder.mDownloadProgressLayout.setVisibility(View.VISIBLE);
		holder.mDownloadProgressTV.setText(ProgressFormatter.formatProgress(
				mCurSize, mTotalSize));
		holder.mDownloadProgressBar.setMax(mTotalSize);
		holder.mDownloadProgressBar.setProgress(mCurSize);

		holder.mDownloadCtlIV.setImageResource(R.drawable.btn_download_control_pause);
	}

	/**
	 * 显示下载暂停
	 * 
	 * @param holder
	 * @param item
	 */
	private void showPauseDownloadLayout(ViewHolder holder, RingResItem item, int inex) {
		// Progress text and bar keep their last drawn values here, and only the control icon
		// changes, to start.
		holder.mBLILayout.setVisibility(View.VISIBLE);
		holder.mBLIMenuLayout.setVisibility(View.GONE);
		holder.mDownloadLayout.setVisibility(View.VISIBLE);
		holder.mDownloadProgressLayout.setVisibility(View.VISIBLE);

		holder.mDownloadCtlIV.setImageResource(R.drawable.btn_download_control_start);
	}

	/**
	 * 初始化模式
	 * 
	 * @param holder
	 * @param mode
	 *            true - 查询的模式； false - 其他模式
	 */
	private void setToSearchTitleMode(ViewHolder holder, boolean mode) {
		// Both branches keep the title visible and differ only in the play button; getView always
		// passes false.
		if (mode) {
			holder.mTitleLayout.setVisibility(View.VISIBLE);
			holder.mTitle.setVisibility(View.VISIBLE);
			holder.mPlayCtrl.setVisibility(View.GONE);
		} else {
			holder.mTitleLayout.setVisibility(View.VISIBLE);
			holder.mTitle.setVisibility(View.VISIBLE);
			holder.mPlayCtrl.setVisibility(View.VISIBLE);
		}
	}

	/** 记录上次打开的条目，用于关闭其面板 */
	private int mHasOpenIndex = -1;

	/**
	 * The open panel follows playback. When the new playing row differs from the open one, the old
	 * row is remembered for the shrink animation, the playing row opens and the download state
	 * returns to 0. Example: with row 2 open, playing 5 sets mHasOpenIndex to 2 and mOpeningItem
	 * to 5; playing 5 again changes none of the three.
	 */
	public void setPlayingIndex(int index) {
		mPlayingIndex = index;
		/* 不一致，需要先关 */
		if (mOpeningItem != mPlayingIndex) {
			/* 记下旧的 */
			mHasOpenIndex = mOpeningItem;
			/* 重置新的 */
			mOpeningItem = mPlayingIndex;
			/* 重置状态 */
			mDownloadState = 0;
		}
		notifyDataSetChanged();
	}

	/**
	 * 停止播放
	 * 
	 * @param index
	 */
	public void setStopPlayIndex(int index) {
		// Changes only the playing row, leaving the open panel and the download state as they
		// were.
		mPlayingIndex = index;
		notifyDataSetChanged();
	}

	/** 设置打开的选项 */
	public void setOpenIndex(int index) {
		/* 记下旧的 */
		mHasOpenIndex = mOpeningItem;
		/* 重置新的 */
		mOpeningItem = index;
		// The previous open row is always recorded first, so passing -1 collapses that row's panel
		// with the shrink animation on API 14 and above.
		notifyDataSetChanged();
	}

	/**
	 * hide为true时隐藏播放按钮并显示序号，否则显示播放按钮并隐藏序号
	 * 
	 * @param holder
	 * @param hide
	 */
	private void showOrHidePlayBtn(ViewHolder holder, boolean hide) {
		// The rank and the play button take turns in the same spot: a collapsed row shows its
		// rank, the open row its play button.
		if (hide) {
			holder.mPlayCtrl.setVisibility(View.GONE);
			holder.mIndexView.setVisibility(View.VISIBLE);
		} else {
			holder.mPlayCtrl.setVisibility(View.VISIBLE);
			holder.mIndexView.setVisibility(View.GONE);
		}
	}

}
