/*
 * Binds a list of RingResItem rows to an item layout with a play button, a set button and an
 * expandable download panel, and forwards every click to an OnPlayItemListener with the row
 * position and list type. getView reads the play index, download index and download state kept by
 * SupportPlayerViewAdapter to choose each row's look. The current play state is taken from
 * PlayerService. updateDownloadProgress stores the latest download figures and patches the visible
 * downloading row in place, and getView reapplies those figures whenever that row is rebound.
 */
package com.iflytek.ui.viewentity.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.LocalFileItem;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.ui.helper.ProgressFormatter;
import com.iflytek.ui.viewentity.SelectMusicAdapter;
import com.iflytek.ui.viewentity.SupportPlayerViewAdapter;
import com.iflytek.voiceshow.R;

import java.util.List;

public class RingtoneListAdapter extends SupportPlayerViewAdapter {
    private Context context;
    private List<RingResItem> ringResList;
    private SelectMusicAdapter.OnPlayItemListener playItemListener;
    private int listType;
    /**
     * Set to -1 here and not read or written anywhere else in this class.
     */
    private int itemIndex = -1;
    private int pageType;
    /**
     * Inflated for every new row; getView and updateDownloadProgress both expect its ids and the
     * ViewHolder tag it receives.
     */
    private int layoutResId = R.layout.set_ringtone_item2;
    private boolean showExtraInfo;
    /**
     * Needed only to find the visible downloading row's view, so progress updates can skip a full
     * notifyDataSetChanged.
     */
    private ListView listView;
    /**
     * Last accepted download progress and max; they persist across rebinds until
     * resetDownloadProgress zeroes them.
     */
    private int downloadProgress;

    private int downloadMax;

    /**
     * 歌曲列表Adapter构造函数.
     *
     * @param context          上下文环境
     * @param ringResList      歌曲列表
     * @param playItemListener 行为接口
     * @param listType         列表类型
     * @param pageType         页面类型
     * @param listView         所在列表
     */
    public RingtoneListAdapter(Context context, List<RingResItem> ringResList,
            SelectMusicAdapter.OnPlayItemListener playItemListener, int listType, int pageType,
            ListView listView) {
        this.context = context;
        this.ringResList = ringResList;
        this.playItemListener = playItemListener;
        this.listType = listType;
        this.pageType = pageType;
        this.listView = listView;
        // Read once here, so a config change only affects adapters created afterwards.
        showExtraInfo = AppConfig.getInstance(this.context).isCanSetColRing();
    }

    @Override
    public int getCount() {
        return ringResList != null ? ringResList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the RingResItem; callers index ringResList
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A recycled row without a ViewHolder tag is inflated again instead of being cast.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflating with a null parent means the root's layout params from the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);
            holder = new ViewHolder();
            holder.itemLayout = convertView.findViewById(R.id.item_layout);
            holder.ringName = (MultiLineTextView) convertView.findViewById(R.id.ring_name);
            holder.playButton = (PlayButton) convertView.findViewById(R.id.play_ctrl);
            holder.selectView = (TextView) convertView.findViewById(R.id.select);
            holder.singerText = (TextView) convertView.findViewById(R.id.ringitem_singer);
            holder.downloadLayoutParent = convertView.findViewById(R.id.work_download_layout_parent);
            holder.downloadLayout = convertView.findViewById(R.id.work_download_layout);
            holder.downloadProgressLayout = convertView.findViewById(R.id.work_downloadprogress_layout);

            holder.downloadControl = (ImageView) convertView.findViewById(R.id.work_download_control);
            holder.downloadProgressText = (TextView) convertView
                    .findViewById(R.id.work_download_progress_text);
            holder.downloadProgressBar = (ProgressBar) convertView.findViewById(R.id.work_download_progressdlg_pb);
            convertView.setTag(holder);
        }

        holder.playButton.setPauseBgImg(R.drawable.btn_play_stop);
        holder.playButton.setPlayStatusIcon(R.drawable.btn_play_start);
        // 获取歌曲
        RingResItem ringRes = ringResList.get(position);
        if (showExtraInfo) {
            holder.ringName.setMultiLinesText(trimAppSuffix(ringRes.getTitle()),
                    RingResHelper.getInstance().getRingResFlags(ringRes));
        } else {
            holder.ringName.setMultiLinesText(trimAppSuffix(ringRes.getTitle()), 0);
        }
        holder.singerText.setText(RingResHelper.getInstance().joinWithSeparator(ringRes.mSinger, ringRes.mRingResDesc));
        // 检查播放状态
        final boolean isPlaying;
        boolean isLoading = false;
        // Only the row matching mPlayIndex can show playing or loading; every other row falls to
        // the plain start icon. Casting context to Activity requires the adapter to be built with
        // an Activity.
        if (mPlayIndex == position) {
            PlayerService service = PlayerHelper.getPlayerService((Activity) context);
            if (service != null) {
                PlayState playerState = service.getPlayState();
                isPlaying = playerState == PlayState.PLAYING;
                isLoading = playerState == PlayState.PREPARE
                        || playerState == PlayState.OPENING;
                // Local files skip the loading spinner even while the player reports PREPARE or
                // OPENING.
                if (service.getPlayableItem() instanceof LocalFileItem) {
                    isLoading = false;
                }
            } else {
                isPlaying = false;
            }
        } else {
            isPlaying = false;
        }
        if (isPlaying) {
            holder.playButton.setPlayStatusIcon(R.drawable.btn_play_stop);
            // Seeds the button's progress animation from the player's current position.
            int progress = PlayerHelper.getPlayerService(null).getCurrentPosition();
            holder.playButton.startProAnim(progress);
        } else if (isLoading) {
            holder.playButton.showLoading();
        } else {
            holder.playButton.setPlayStatusIcon(R.drawable.btn_play_start);// 未播放的项显示播放图标
        }
        holder.playButton.setPauseBgImg(R.drawable.btn_play_stop);

        // Listeners are reattached on every bind so a recycled view reports its current position,
        // not the one it was first created for.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playItemListener != null) {
                    playItemListener.onPlayItem(position, listType);
                }
            }
        });

        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playItemListener != null) {
                    playItemListener.onSetItem(position, listType);
                }
            }
        });

        holder.downloadControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playItemListener != null) {
                    playItemListener.onClickDownloadCtl(position, listType);
                }
            }
        });

        // 点击每一项
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (playItemListener != null) {
                    playItemListener.onClickItem(position, listType);
                }
            }
        });

        // Only one row, mDownLoadingIndex, shows the download panel. Every other row is reset so a
        // recycled view never carries another row's progress.
        if (position == mDownLoadingIndex) {
            showDownloadLayout(holder, position);
        } else {
            hideDownloadLayout(holder, position);
        }
        return convertView;
    }

    private void showDownloadLayout(ViewHolder holder, int position) {
        // API 14 and above open the panel with an ExpandAnimation of 250. Older versions just
        // clear the bottom margin on the parent's params and rely on the visibility change below.
        if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ExpandAnimation animation = new ExpandAnimation(holder.downloadLayout, 250);
            holder.downloadLayoutParent.startAnimation(animation);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.downloadLayoutParent.getLayoutParams();
            params.bottomMargin = 0;
        }

        holder.downloadLayoutParent.setVisibility(View.VISIBLE);

        // Shows the stored progress so a rebound row keeps the current download state.
        int max = downloadMax > 0 ? downloadMax : 100;
        holder.downloadProgressBar.setMax(max);
        holder.downloadProgressBar.setProgress(downloadProgress);
        holder.downloadProgressText.setText(ProgressFormatter.formatProgress(downloadProgress, max));

        // A state of 1 shows the pause icon; any other value shows the start icon.
        if (mDownLoadingState == 1) {
            holder.downloadControl.setImageResource(R.drawable.btn_download_control_pause);
        } else {
            holder.downloadControl.setImageResource(R.drawable.btn_download_control_start);
        }
    }

    private void hideDownloadLayout(ViewHolder holder, int position) {
        if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (position == mDownLoadingIndex) {
                ShrinkAnimation animation = new ShrinkAnimation(holder.downloadLayout, 250);
                holder.downloadLayoutParent.startAnimation(animation);
            } else {
                holder.downloadLayoutParent.setVisibility(View.GONE);
            }
        } else {
            holder.downloadLayoutParent.setVisibility(View.GONE);
        }

        // Puts the bar, text and icon back to the idle 0 of 100 look whether or not the panel
        // animates closed.
        holder.downloadProgressBar.setMax(100);
        holder.downloadProgressBar.setProgress(0);
        holder.downloadProgressText.setText(ProgressFormatter.formatProgress(0, 100));
        holder.downloadControl.setImageResource(R.drawable.btn_download_control_start);
    }

    /**
     * Cached on each row view as its tag, so later binds and updateDownloadProgress avoid repeated
     * findViewById calls.
     */
    private static final class ViewHolder {
        public View itemLayout;
        public MultiLineTextView ringName;
        public PlayButton playButton;
        public TextView selectView;
        public TextView singerText;

        public View downloadLayoutParent;
        public View downloadLayout;
        public View downloadProgressLayout;
        public ImageView downloadControl;
        public TextView downloadProgressText;
        public ProgressBar downloadProgressBar;
    }

    /**
     * Returns Build.VERSION.SDK_INT, or 0 if reading it throws NumberFormatException.
     */
    public static int getSdkVersion() {
        int sdkVersion;
        try {
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    /**
     * Call before a new download starts, so its panel does not open showing the previous
     * download's figures.
     */
    public void resetDownloadProgress() {
        downloadProgress = 0;
        downloadMax = 0;
    }

    @Override
    public void updateDownloadProgress(int progress, int max) {
        // A non-positive progress is dropped once a positive one is stored. With 40 stored, an
        // incoming 0 is ignored; with 0 stored, an incoming 0 is accepted. Stale zero updates
        // cannot rewind the bar.
        if (progress > 0 || downloadProgress <= 0) {
            downloadProgress = progress;
            downloadMax = max;
            if (mDownLoadingIndex >= 0) {
                // Updates the row view directly; if the downloading row is scrolled off screen
                // nothing is drawn now, and getView shows the stored values when the row
                // reappears.
                View downloadItemView = getItemViewAt(mDownLoadingIndex, listView);
                if (downloadItemView != null) {
                    ViewHolder holder = (ViewHolder) downloadItemView.getTag();
                    if (holder != null) {
                        // Unlike showDownloadLayout, this uses the max as received, with no
                        // fallback to 100.
                        holder.downloadProgressText.setText(ProgressFormatter
                                .formatProgress(downloadProgress, downloadMax));
                        holder.downloadProgressBar.setMax(max);
                        holder.downloadProgressBar.setProgress(progress);
                    }
                }
            }
        }
    }

    /**
     * Converts an adapter position to a child index of the visible views, adding back the header
     * count. With first visible 5, one header and position 7, the index is 7 - (5 - 1) = 3.
     * ViewGroup.getChildAt returns null when that index is outside the visible children.
     */
    public static View getItemViewAt(int position, ListView listView) {
        return listView
                .getChildAt(position
                        - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount()));

    }

    /**
     * Swaps the backing list by reference and redraws; a null list gives zero rows through
     * getCount.
     */
    public void setRingResList(List<RingResItem> downloadedList) {
        this.ringResList = downloadedList;
        notifyDataSetChanged();
    }

    /**
     * Returns an empty string for a blank title. Otherwise it cuts the title at the first "_"
     * followed by the app name, dropping that marker and everything after it. For example, "Rain"
     * followed by the marker and "_v2" becomes "Rain".
     */
    private String trimAppSuffix(String label) {
        if (StringUtils.isBlank(label)) {
            return "";
        }

        String appName = "_" + context.getString(R.string.app_name);
        if (label.contains(appName)) {
            label = label.substring(0, label.indexOf(appName));
        }
        return label;

    }
}
