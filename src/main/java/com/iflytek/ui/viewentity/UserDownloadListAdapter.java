/*
 * Binds a list of AudioInfo items to card-style rows, each with a play button and an expandable
 * action area. Two indexes drive rendering: mPlayingItem picks the row whose button shows
 * progress, and mOpeningItem picks the row whose action area is expanded. setPlayingIndex keeps
 * the two equal. Each getView call rebinds the click listeners with the row's current position,
 * and every click is forwarded to OnDownloadRingClickListener by index.
 */
package com.iflytek.ui.viewentity;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.control.PlayButton;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayerService;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.utility.AudioInfo;
import com.iflytek.voiceshow.R;

import java.util.List;

// 自定义Adapter类
public class UserDownloadListAdapter extends BaseAdapter {
    private List<AudioInfo> mItems;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * -1 means no row is playing or open. The indexes are not checked against the list size, so a
     * stale index simply matches no row.
     */
    private int mPlayingItem = -1, mOpeningItem = -1;
    private OnDownloadRingClickListener mListener;
    /**
     * 下方的空白部分， 有时候需要去除，有时候要保留
     */
    private int mBottomPadding = 0;

    public UserDownloadListAdapter(Context context, List<AudioInfo> list, OnDownloadRingClickListener listener) {
        mLayoutInflater = LayoutInflater.from(context);
        mItems = list;
        this.mContext = context;
        this.mListener = listener;
        mBottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, mContext.getResources()
                .getDisplayMetrics());
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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

    private class ViewHolder {
        public PlayButton mPlayCtrl;
        public TextView mSingerTV;
        public TextView mTitle;
        public View mTitleLayout;
        public View mSepLine;
        public View mBLIMenuLayout, mBLIArrow, mSettingLayout, mDeleteLayout, mBLILayout;
    }

    private ViewHolder initViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mSepLine = view.findViewById(R.id.sep_line);
        viewHolder.mTitleLayout = view.findViewById(R.id.ringitem_title_layout);
        viewHolder.mPlayCtrl = (PlayButton) view.findViewById(R.id.ringitem_play_btn);
        viewHolder.mSingerTV = (TextView) view.findViewById(R.id.ringitem_singer);
        viewHolder.mTitle = (TextView) view.findViewById(R.id.ringitem_title);

        viewHolder.mBLIArrow = view.findViewById(R.id.ringitem_bli_arrow);
        viewHolder.mBLILayout = view.findViewById(R.id.work_business_layout);
        viewHolder.mBLIMenuLayout = view.findViewById(R.id.work_menu_layout);
        viewHolder.mSettingLayout = view.findViewById(R.id.work_set_setting);
        viewHolder.mDeleteLayout = view.findViewById(R.id.work_delete);
        return viewHolder;
    }

    @Override
    public View getView(int position, View reuseView, ViewGroup parent) {
        // 自定义视图
        ViewHolder listItemView = null;
        // Rows are inflated once and then recycled with their ViewHolder kept in the tag. Every
        // field below must therefore be reset for each position, not only on first inflation.
        if (reuseView == null) {
            // 获取list_item布局文件的视图
            reuseView = mLayoutInflater.inflate(R.layout.my_download_item_layout, null);
            listItemView = initViewHolder(reuseView);

            // 设置控件集到convertView
            reuseView.setTag(listItemView);

        } else {
            listItemView = (ViewHolder) reuseView.getTag();
        }

        // 获取歌曲的信息
        AudioInfo ringItem = mItems.get(position);

        // 名字
        setOnClickListeners(listItemView, reuseView, position);
        listItemView.mTitle.setText(ringItem.getTitle());
        // 歌手
        listItemView.mSingerTV.setText(ringItem.mSinger);
        
        // 播放按钮
        if (position == mPlayingItem && isPlaying(position)) {
            int prog = PlayerHelper.getInstance(null).getPlayProgress();
            listItemView.mPlayCtrl.startProAnim(prog);
        } else {
            listItemView.mPlayCtrl.setPlayStatusIcon(R.drawable.btn_play_start);
        }
        listItemView.mPlayCtrl.setPauseBgImg(R.drawable.btn_play_stop);

        // Despite the names, tPadding holds the bottom padding and bPadding the right padding. The
        // setPadding call below passes left, top, right, bottom in that order, so only the bottom
        // padding changes.
        int hPadding = reuseView.getPaddingLeft();
        int vPadding = reuseView.getPaddingTop();
        int tPadding = reuseView.getPaddingBottom();
        int bPadding = reuseView.getPaddingRight();

        // The open row hides its separator and has no bottom gap, so it joins its action area.
        // Closed rows get mBottomPadding.
        if (position == mOpeningItem) {
            // 当前列表项被打开的时候，隐藏分割线，同时显示业务办理部分
            listItemView.mSepLine.setVisibility(View.GONE);
            showBLILayout(listItemView);

            // 下方的空白部分
            tPadding = 0;
        } else {
            listItemView.mSepLine.setVisibility(View.VISIBLE);
            hideBILLayout(listItemView);

            clearDownloadListener(listItemView);

            // 下方的空白部分
            tPadding = mBottomPadding;
        }

        // Chooses card pieces by position. A single row uses the full card. Otherwise, with 3
        // rows, row 0 is top, row 1 middle and row 2 bottom. The last row also hides its
        // separator.
        if (getCount() == 1) {
            reuseView.setBackgroundResource(R.drawable.bg_card_default);
            listItemView.mSepLine.setVisibility(View.GONE);

        } else if (getCount() > 1) {
            if (position == 0) {
                reuseView.setBackgroundResource(R.drawable.bg_card_top);
            } else if (position == getCount() - 1) {
                reuseView.setBackgroundResource(R.drawable.bg_card_bottom);
                listItemView.mSepLine.setVisibility(View.GONE);
            } else {
                reuseView.setBackgroundResource(R.drawable.bg_card_middle);
            }
        }

        reuseView.setPadding(hPadding, vPadding, bPadding, tPadding);
        // 返回绘制好的条目视图
        return reuseView;
    }

    public int getOpenIndex() {
        return mOpeningItem;
    }

    public int getPlayingIndex() {
        return mPlayingItem;
    }

    /**
     * Returns false when the index is not the playing row, when no player service exists, or when
     * its state is anything other than PLAYING.
     */
    private boolean isPlaying(int index) {
        if (mPlayingItem == index) {
            PlayerService service = MyApplication.getInstance().getPlayerService();
            if (service != null) {
                PlayState state = service.getPlayState();
                if (state != null && state == PlayState.PLAYING) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Listeners are reattached on every bind, so the captured index always matches the row's
     * current position after recycling.
     */
    private void setOnClickListeners(ViewHolder holder, View rv, final int index) {
        rv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 整个条目的点击不做处理
            }
        });

        holder.mTitleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (index >= 0 && mListener != null) {
                    mListener.onClickRingItem(index);
                }
            }
        });

        holder.mPlayCtrl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (index >= 0 && mListener != null) {
                    mListener.onClickPlay(index);
                }
            }
        });
        // Settings and delete are wired only when a listener exists. Otherwise
        // clearDownloadListener removes the settings and menu handlers.
        if (mListener != null) {
            holder.mSettingLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mListener.onClickSetLocalRing(index);
                }
            });

            holder.mDeleteLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mListener.onClickDelete(index);
                }
            });
        } else {
            clearDownloadListener(holder);
        }
    }

    private void hideBILLayout(ViewHolder holder) {
        holder.mBLILayout.setVisibility(View.GONE);
        holder.mBLIArrow.setVisibility(View.GONE);
    }

    private void showBLILayout(ViewHolder holder) {
        holder.mBLILayout.setVisibility(View.VISIBLE);
        holder.mBLIArrow.setVisibility(View.VISIBLE);
        holder.mBLIMenuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears only the menu and settings handlers. The delete handler is left as it is.
     */
    private void clearDownloadListener(ViewHolder holder) {
        holder.mBLIMenuLayout.setOnClickListener(null);
        holder.mSettingLayout.setOnClickListener(null);
    }

    /**
     * Playing a row also opens it. Passing -1 clears both indexes and collapses every row.
     */
    public void setPlayingIndex(int index) {
        mPlayingItem = index;
        if (mOpeningItem != mPlayingItem) {
            mOpeningItem = mPlayingItem;
        }

        notifyDataSetChanged();
    }

    /**
     * Opening changes only the expanded row. The playing row stays the same, so the two can differ
     * until setPlayingIndex is called again.
     */
    public void setOpenIndex(int index) {
        this.mOpeningItem = index;
        notifyDataSetChanged();
    }

    public interface OnDownloadRingClickListener {
        public void onClickDelete(int index);

        public void onClickRingItem(int index);

        public void onClickPlay(int index);

        public void onClickSetLocalRing(int index);

        public void onClickOpen(int index);
    }
}
