/*
 * Binds a list of ring items to a ListView, one row each, showing an index number or play button,
 * a title, a singer and a business layer beneath the row. The selected row gets an expanded layer,
 * and the previously selected row gets a collapse. Each getView pass decides which from
 * selectedPosition, lastSelectedPosition and expanded, and from the provider's open category tag.
 * Click handlers are small BaseItemListener subclasses cached in view tags and reused when rows
 * are recycled; they forward position, item and categoryTag to the AdapterActionListener. Download
 * progress is held in adapter fields and written straight into the visible selected row.
 */
package com.iflytek.ui.viewentity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.config.AppConfig;
import com.iflytek.common.utils.StringUtils;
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
import com.iflytek.ui.helper.HighlightHelper;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.ui.helper.ProgressFormatter;
import com.iflytek.voiceshow.R;

import java.util.List;

/**
 * 声音列表适配器：声音列表，包括声音的TitleBar和联动层
 */
public class RingListAdapter extends BaseAdapter {
    /**
     * 联动层选定位置
     */
    private int selectedPosition = -1;

    private boolean pending = false;

    /**
     * 上个联动层选定位置
     */
    private int lastSelectedPosition = -1;
    /**
     * 成员数据
     */
    private List<RingResItem> items;
    /**
     * 当前播放项
     */
    private PlayableItem playingItem;
    /**
     * 当前播放位置
     */
    private int playingPosition;
    /**
     * listview对象
     */
    private ListView listView;
    /**
     * 上下文对象
     */
    private Context context;
    /**
     * 是否展开
     */
    private boolean expanded = true;

    /**
     * 状态：下载中
     */
    public static final int STATE_DOWNLOADING = 1;
    /**
     * 状态：暂停中
     */
    public static final int STATE_PAUSE = 2;

    /**
     * 常量：普通模式
     */
    public static final int MODE_NORMAL = 0;

    /**
     * 业务显示类型
     */
    private int downloadState;
    /**
     * 加载View的布局解析器对象
     */
    private LayoutInflater inflater;
    /**
     * 事件监听器
     */
    private AdapterActionListener listener;

    /**
     * Shared between the adapters of several groups. isExpandedAt compares its current tag by
     * reference with this adapter's categoryTag, so only the group whose tag is open can show an
     * expanded row.
     */
    private OpeningCategoryProvider categoryProvider;

    /**
     * 分类tag
     */
    private Object categoryTag;

    /**
     * Format string with one placeholder. getView fills it with the formatted DIY ring count
     * whenever that count is neither blank nor "0".
     */
    private String diyRingCountFormat;

    /**
     * Text colour for the index of the first three rows (positions 0 to 2); every later row uses
     * grayColor.
     */
    private int redColor;
    /**
     * 数字索引颜色：灰色
     */
    private int grayColor;

    /**
     * true表示可以设为彩铃; false表示不能设置为彩铃
     */
    private boolean storeEnabled = true;

    /**
     * true表示只显示设铃声; false表示显示正常
     */
    private boolean localRingOnly;

    /**
     * 分类名称
     */
    private String categoryName;

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * 构造函数
     *
     * @param data          数据
     * @param context       上下文
     * @param listView      listview对象
     * @param client        处理回调
     * @param categoryTag   分组标签
     * @param categoryName  分组名称
     */
    public RingListAdapter(List<RingResItem> data, Context context, ListView listView,
                           final AdapterActionListener client, final OpeningCategoryProvider categoryProvider,
                           Object categoryTag, String categoryName) {
        super();
        this.items = data;
        this.context = context;
        this.listView = listView;
        // Resources and the inflater are resolved once here so getView does not repeat the lookups
        // for every row.
        this.inflater = LayoutInflater.from(context);
        // 默认为普通模式
        this.downloadState = MODE_NORMAL;
        this.listener = client;
        this.categoryProvider = categoryProvider;
        this.categoryTag = categoryTag;
        this.categoryName = categoryName;
        Resources res = context.getResources();
        // The count format and the red colour are read once and reused for every row bound
        // afterwards.
        diyRingCountFormat = res.getString(R.string.work_menu_colorring_with_nub);
        redColor = context.getResources().getColor(R.color.client_normal_red);
        grayColor = Color.parseColor("#999999");
        // 读取彩铃设置
        this.storeEnabled = AppConfig.getInstance(context).isCanSetColRing();
        this.localRingOnly = AppConfig.getInstance(context).isJustSetAndDownload();
    }

    /**
     * 清除联动层选定位置
     */
    public void clearSelection() {
        // With expanded false, the next getView for the row at lastSelectedPosition hides its
        // layer at once without a shrink animation. updateBusinessLayout then sets expanded back
        // to true. lastSelectedPosition is not touched here.
        expanded = false;
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * 选中联动层选定位置
     *
     * @param position 联动层选定位置
     */
    public void selectPosition(int position) {
        // Keeping the old selection lets the next refresh shrink that row while the new one
        // expands. For example, with row 2 open, selectPosition(5) gives last=2 and selected=5;
        // row 5 expands and row 2 shrinks. Unlike setPlayingPosition, downloadState is left as it
        // was.
        lastSelectedPosition = selectedPosition;
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * 读取此时被选中的联动层位置
     *
     * @return 联动层位置
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 设置当前播放项
     *
     * @param item 当前播放项
     */
    public void setPlayingItem(PlayableItem item) {
        // No refresh is triggered; the new item only affects play icons on the next getView pass.
        this.playingItem = item;
    }

    /**
     * 设置当前播放项
     *
     * @param position 当前播放项位置
     */
    public void setPlayingPosition(int position) {
        // Playing a different row also moves the selection there and resets the mode to
        // MODE_NORMAL, so the new row's layer shows the menu rather than a leftover download
        // state. The refresh runs even when the position is unchanged, so the play icon always
        // updates.
        this.playingPosition = position;
        if (selectedPosition != position) {
            lastSelectedPosition = selectedPosition;
            selectedPosition = position;
            downloadState = MODE_NORMAL;
        }
        notifyDataSetChanged();
    }

    /**
     * 更新数据
     *
     * @param list 数据
     * @param req  是否要尝试刷新界面
     */
    public void setItems(List<RingResItem> list, boolean req) {
        // With req false, getCount and getView already read the new list the next time the
        // ListView asks for rows; no refresh is forced here.
        this.items = list;
        if (req) {
            notifyDataSetChanged();
        }
    }

    /**
     * 设置业务显示模式
     *
     * @param state 业务显示模式
     */
    public void setOperationMode(int state) {
        // Refreshes only on a real change. bindMenuByMode handles MODE_NORMAL, STATE_DOWNLOADING
        // and STATE_PAUSE; any other value binds nothing for the expanded row.
        if (downloadState != state) {
            this.downloadState = state;
            notifyDataSetChanged();
        }
    }

    /**
     * 读取业务显示模式
     *
     * @return 业务显示模式
     */
    public int getOperationMode() {
        return downloadState;
    }

    /**
     * 抽象事件监听器类
     */
    private abstract class BaseItemListener implements View.OnClickListener {
        /**
         * 项位置
         */
        protected int position;

        /**
         * 数据项
         */
        protected RingResItem item;

        /**
         * 构造函数
         *
         * @param position 位置值
         * @param item     数据项
         */
        public BaseItemListener(int position, RingResItem item) {
            // Position and item are captured so onClick can report them without looking anything
            // up.
            this.position = position;
            this.item = item;
        }

        /**
         * 更新状态
         *
         * @param position 位置值
         * @param item     数据项
         */
        public void update(int position, RingResItem item) {
            // Lets a recycled row keep its listener object. bindItemListeners calls this with the
            // row's new position and item instead of allocating a new listener each time.
            this.position = position;
            this.item = item;
        }
    }

    /**
     * 事件监听器类：打开或者关闭
     */
    private class OpenListener extends BaseItemListener {
        /**
         * 构造函数
         *
         * @param position 位置值
         * @param item     数据项
         */
        public OpenListener(int position, RingResItem item) {
            super(position, item);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // An already selected row with an idle player only gets the open callback. Any
                // other tap gets open followed by play. For example, tapping row 4 while row 2 is
                // selected fires onClickOpen and then onClickPlay, both for row 4.
                if (selectedPosition != -1 && !PlayerHelper.isPlayerBusy()
                        && selectedPosition == position) {
                    // 该项已经被选中，只打开或者关闭
                    listener.onClickOpen(RingListAdapter.this, position, item,
                            categoryTag);
                } else {
                    // 打开并播放
                    listener.onClickOpen(RingListAdapter.this, position, item,
                            categoryTag);
                    listener.onClickPlay(RingListAdapter.this, position, item,
                            categoryTag);
                }
            }
        }
    }

    /**
     * 事件监听器类：播放
     */
    private class PlayListener extends BaseItemListener {
        /**
         * 构造函数
         *
         * @param position 位置值
         * @param item     数据项
         */
        public PlayListener(int position, RingResItem item) {
            super(position, item);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Forwards the click with the position and item last given by update, so a
                // recycled button reports the row it currently shows.
                listener.onClickPlay(RingListAdapter.this, position, item,
                        categoryTag);
            }
        }
    }

    /**
     * 事件监听器类：下载
     */
    private class DownloadListener extends BaseItemListener {

        /**
         * 下载类型：设彩铃，设本地铃声，设联系人铃声，收藏，正常下载
         */
        private int downloadType = -1;

        /**
         * 构造函数
         *
         * @param position     位置值
         * @param item         数据项
         * @param downloadType 下载类型：设彩铃，设本地铃声，设联系人铃声，收藏
         */
        public DownloadListener(int position, RingResItem item, int downloadType) {
            super(position, item);
            // The type is fixed when the listener is created; update changes only position and
            // item, so a cached listener keeps its original type code.
            this.downloadType = downloadType;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The type code is passed to the callback unchanged; this adapter never interprets
                // it.
                listener.onClickDownload(RingListAdapter.this, position, item,
                        categoryTag, downloadType);
            }
        }
    }

    /**
     * 事件监听器类：设彩铃
     */
    private class SetColorRingListener extends BaseItemListener {
        /**
         * 构造函数
         *
         * @param position 位置值
         * @param item     数据项
         */
        public SetColorRingListener(int position, RingResItem item) {
            super(position, item);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Only reached from setColorRingText in the storeEnabled configuration; otherwise
                // that view carries a DownloadListener instead.
                listener.onClickSetColorRing(RingListAdapter.this, position,
                        item, categoryTag);
            }
        }
    }

    /**
     * 事件监听器类：收藏
     */
    private class StoreListener extends BaseItemListener {
        /**
         * 构造函数
         *
         * @param position 位置值
         * @param item     数据项
         */
        public StoreListener(int position, RingResItem item) {
            super(position, item);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Shared by the heart container and the store button, which hold separate
                // StoreListener instances bound to the same row.
                listener.onClickStore(RingListAdapter.this, position, item,
                        categoryTag);
            }
        }
    }

    /**
     * 事件监听器类：下载控制
     */
    private class DownloadControlListener extends BaseItemListener {
        /**
         * 构造函数
         *
         * @param position 位置值
         * @param item     数据项
         */
        public DownloadControlListener(int position, RingResItem item) {
            super(position, item);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The same listener serves both the pause and the start icon and carries no mode;
                // the callee can read getOperationMode to tell them apart.
                listener.onClickDownloadCtrl(RingListAdapter.this, position,
                        item, categoryTag);
            }
        }
    }

    /**
     * 设置收起状态
     * @param holder 持有者
     * @param pos 位置值
     */
    private void updateBusinessLayout(ViewHolder holder, int pos) {
        // Collapsed rows show the index number in place of the play button.
        setIndexPlayVisible(holder, true);
        // The animation path needs API 14 or later; on older versions the layer is simply hidden.
        if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Only the row that was open before the last selection change takes part in the
            // collapse logic; every other collapsed row is just hidden.
            if (pos == lastSelectedPosition) {
                if (expanded) {
                    // 上次选中的位置，做收起动画
                    ShrinkAnimation a = new ShrinkAnimation(
                            holder.businessLayout, 250);
                    // Shrinks the layer with a duration argument of 250. lastSelectedPosition is
                    // then cleared, so later refreshes of this row (scrolling back, other
                    // notifications) hide it without replaying the animation.
                    holder.businessLayout.startAnimation(a);
                    lastSelectedPosition = -1;
                } else {
                    // 此次重新选择,之前并没有关闭
                    holder.businessLayout.setVisibility(View.GONE);
                    // This branch follows clearSelection. The layer is hidden immediately and
                    // expanded is restored, so the next real selection change animates again.
                    expanded = true;
                }
            } else {
                holder.businessLayout.setVisibility(View.GONE);
            }
        } else {
            holder.businessLayout.setVisibility(View.GONE);
        }
    }
    /**
     * 设置联动层业务界面
     * @param holder 持有者
     * @param pos 位置值
     */
    private void bindMenuByMode(ViewHolder holder, RingResItem item,
                                int pos) {
        // Chooses which part of the expanded row's layer is visible from the current mode; the
        // default case leaves the recycled row's layer as it was.
        switch (downloadState) {
            case MODE_NORMAL:
                bindExpandedMenu(holder, item, pos);
                break;
            case STATE_DOWNLOADING:
                bindDownloadingMenu(holder, item, pos);
                break;
            case STATE_PAUSE:
                bindPausedMenu(holder, item, pos);
                break;
            default:
                break;
        }
    }

    /**
     * 设置正常联动层
     * @param holder 持有者
     * @param item 数据项
     * @param pos 位置值
     */
    private void bindExpandedMenu(ViewHolder holder, RingResItem item, int pos) {
        // On API 14+ an ExpandAnimation starts each time this row is bound in normal mode. Older
        // versions instead reset the layer's bottom margin to 0.
        if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ExpandAnimation ex = new ExpandAnimation(holder.businessLayout, 250);
            holder.businessLayout.startAnimation(ex);
        } else {
            ((LinearLayout.LayoutParams) holder.businessLayout
                    .getLayoutParams()).bottomMargin = 0;
        }
        // The expanded row shows the play button in place of the index number.
        setIndexPlayVisible(holder, false);
        holder.businessLayout.setVisibility(View.VISIBLE);
        holder.menuLayout.setVisibility(View.VISIBLE);
        // Normal mode shows only the action menu; both download areas are hidden.
        holder.downloadLayout.setVisibility(View.GONE);
        holder.downloadProgressLayout.setVisibility(View.GONE);
        // The highlight needs a non-null item and an enabled store; the isExpandedAt check matches
        // the condition the caller already used.
        if (isExpandedAt(pos) && item!=null && storeEnabled) {
            // 是展开的项，高亮显示设彩铃按钮
            HighlightHelper.highlight(context,
                    holder.setColorRingText,
                    holder.setColorRingText, true);
        }
    }
    /**
     * 返回位置上的view是否有展开
     * @param pos 位置值
     * @return true表示有展开，false表示无展开
     */
    private boolean isExpandedAt(int pos){
        // 当前展开的目录
        Object currentCategoryTag = categoryProvider.getOpenningCategoryTag();
        // 是否是当前目录中选中的位置
        boolean b =(pos == selectedPosition && currentCategoryTag == categoryTag);
        // Both conditions must hold. With selectedPosition 3, an adapter whose categoryTag is not
        // the provider's current tag returns false for row 3. So two group lists sharing one
        // provider never both expand.
        return b;
    }

    /**
     * 设置下载中的联动层
     * @param holder 持有者
     * @param item 数据项
     * @param pos 位置值
     */
    private void bindDownloadingMenu(ViewHolder holder, RingResItem item,
                                     int pos) {
        ((LinearLayout.LayoutParams) holder.businessLayout.getLayoutParams()).bottomMargin = 0;
        // Downloading mode replaces the menu with the download and progress areas.
        holder.businessLayout.setVisibility(View.VISIBLE);
        holder.menuLayout.setVisibility(View.GONE);
        holder.downloadLayout.setVisibility(View.VISIBLE);
        holder.downloadProgressLayout.setVisibility(View.VISIBLE);
        // The values come from downloadProgress and downloadMax, so a rebind redraws the last
        // progress accepted by setDownloadProgress.
        holder.downloadProgressText.setText(ProgressFormatter.format(downloadProgress,
                downloadMax));
        // The max is set before the progress because ProgressBar clamps progress to the current
        // max.
        holder.downloadProgressBar.setMax(downloadMax);
        holder.downloadProgressBar.setProgress(downloadProgress);
        // 设置暂停按钮
        holder.downloadControlImage
                .setImageResource(R.drawable.btn_download_control_pause);
    }

    /**
     * 设置暂停联动层
     * @param holder 持有者
     * @param item 数据项
     * @param pos 位置值
     */
    private void bindPausedMenu(ViewHolder holder, RingResItem item, int pos) {
        ((LinearLayout.LayoutParams) holder.businessLayout.getLayoutParams()).bottomMargin = 0;
        // Pause mode shows the same areas but leaves the progress text and bar as the view last
        // had them; only the control icon changes to start.
        holder.businessLayout.setVisibility(View.VISIBLE);
        holder.menuLayout.setVisibility(View.GONE);
        holder.downloadLayout.setVisibility(View.VISIBLE);
        holder.downloadProgressLayout.setVisibility(View.VISIBLE);
        // 设置下载按钮
        holder.downloadControlImage
                .setImageResource(R.drawable.btn_download_control_start);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView draws no rows instead of failing.
        int count = items != null ? items.size() : 0;
        return count;
    }

    @Override
    public Object getItem(int position) {
        // No bounds or null check; the index must be below getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A convertView is reused only when it carries a ViewHolder tag; otherwise the row layout
        // is inflated without a parent and a new holder is attached.
        if (null != convertView && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.ringitem, null);

            viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        // getCount guarantees position is in range whenever the list is non-null.
        RingResItem item = items.get(position);
        // 序号从1开始编号，通过position表示的位置从0开始编号
        switch (position) {
            case 0:
            case 1:
            case 2:
                viewHolder.indexText.setTextColor(redColor);
                break;
            default:
                viewHolder.indexText.setTextColor(grayColor);
                break;
        }

        viewHolder.indexText.setText(String.valueOf(position + 1));
        // Position 999 shows "1000", the first four-digit number, at 12sp; position 998 shows
        // "999" at 14sp. Both sizes are set explicitly for recycled rows.
        if (position >= 999) {
            // 四位数，下标显示用小一号字体
            viewHolder.indexText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            viewHolder.indexText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        // 设置监听器，委托父控件处理
        bindItemListeners(item, position, viewHolder, convertView);
        // 设置歌手
        viewHolder.singerText.setText(RingResHelper.getInstance().joinWithSeparator(
                item.mSinger, item.mRingResDesc));
        // 设置标题
        if (storeEnabled) {
            // The flag value from RingResHelper is passed with the title only when the store is
            // enabled; otherwise flags are 0.
            viewHolder.titleText.setMultiLinesText(
                    item.getTitle(),
                    RingResHelper.getInstance().getRingResFlags(item));
        } else {
            viewHolder.titleText.setMultiLinesText(item.getTitle(),0);
        }

        // 播放状态
        boolean playing = false;
        boolean opening = false;
        // Play state is computed only for the row at playingPosition, and only when the service's
        // current item is the same object as playingItem.
        if (playingItem != null && playingPosition == position) {
            PlayerService service = MyApplication.getInstance().getPlayerService();
            if (service != null) {
                // 当前正真播放的item
                PlayableItem item2 = service.getCurrentItem();
                PlayState state = service.getPlayState();
                // PLAYING sets playing; PREPARE or OPENING sets opening. For example, a matching
                // item in OPENING shows the loading spinner, unless the current item is a
                // LocalFileItem, where opening is forced off.
                playing = (playingItem == item2 && state == PlayState.PLAYING);
                opening = (playingItem == item2 && (state == PlayState.PREPARE || state == PlayState.OPENING));
                if (item2 instanceof LocalFileItem) {
                    // 本地文件不显示加载中
                    opening = false;
                }
            }
        }

        if (playing) {
            viewHolder.playButton.setPlayStatusIcon(R.drawable.btn_play_stop);
            // The play button animation starts from the player's current progress value.
            int progress = PlayerHelper.getInstance(null).getPlayProgress();
            // 动画
            viewHolder.playButton.startProAnim(progress);
        } else if (opening) {
            viewHolder.playButton.showLoading();
        } else {
            viewHolder.playButton.setPlayStatusIcon(R.drawable.btn_play_start);
        }
        // The pause background is set for every row regardless of play state.
        viewHolder.playButton.setPauseBgImg(R.drawable.btn_play_stop);

        // 更新播放界面联动层
        if (isExpandedAt(position)) {
            // 是展开位置的view
            bindMenuByMode(viewHolder, item, position);
        } else {
            // Every row that is not expanded goes through here, including the previously selected
            // row that needs its shrink animation.
            updateBusinessLayout(viewHolder, position);
        }

        // 默认置空
        Drawable storeDrawable = null, localDrawable = null, colorDrawable = null;
        // All six start as null so buttons unused by the active configuration get their text and
        // drawable cleared on recycled rows.
        String storeText = null, localText = null, colorText = null;

        // Three exclusive configurations: store enabled, then local ring only, then the contact,
        // call, SMS and alarm set.
        if (storeEnabled) {
            // 可设彩铃情况
            String loveCountStr = CountFormatter.format(item.getLikeCount());
            // 设置红心数目
            viewHolder.enjoyCountText.setText(loveCountStr);
            viewHolder.enjoyContainer.setVisibility(View.VISIBLE);
            viewHolder.contactSetRingView.setVisibility(View.GONE);
            String diyRingCount = null;
            // A blank or "0" count falls back to the plain label. Otherwise the count, for example
            // "12", is formatted by CountFormatter and inserted into diyRingCountFormat.
            if(StringUtils.isBlank(item.mDiyRingCount) || "0".equals(item.mDiyRingCount)){
                diyRingCount = context.getResources().getString(R.string.work_menu_colorring);
            }else{
                diyRingCount = String.format(diyRingCountFormat, CountFormatter.format(item.mDiyRingCount));
            }
            // The like flag picks both the heart icon and the store button's top drawable, so the
            // two always agree.
            if (item.isLike()) {
                // 红心,设置赞
                viewHolder.enjoyImage.setImageResource(R.drawable.like_true);
                storeDrawable = context.getResources().getDrawable(R.drawable.btn_setwork_store_true);
            } else {
                // 白心
                viewHolder.enjoyImage.setImageResource(R.drawable.like_false);
                storeDrawable = context.getResources().getDrawable(R.drawable.btn_setwork_store_false);
            }

            localDrawable = context.getResources().getDrawable(R.drawable.btn_setwork_localring);
            colorDrawable = context.getResources().getDrawable(R.drawable.btn_setwork_colorring);

            colorText = diyRingCount;
            // These labels are fixed literals in the code rather than string resources.
            storeText = "\u6536\u85cf";
            localText = "\u8bbe\u94c3\u58f0";
        } else if (localRingOnly) {
            // 只能设本地情况
            viewHolder.enjoyContainer.setVisibility(View.GONE);
            // Only the local ring button stays available; the heart, colour ring, contact and
            // store views are hidden.
            viewHolder.setColorRingText.setVisibility(View.GONE);
            viewHolder.contactSetRingView.setVisibility(View.GONE);
            viewHolder.storeRingText.setVisibility(View.GONE);

            localText = "\u8bbe\u94c3\u58f0";
            localDrawable = context.getResources().getDrawable(R.drawable.btn_setwork_localring);
        } else {
            // 不可设彩铃，设联系人、来电、短信、闹铃情况
            viewHolder.enjoyContainer.setVisibility(View.GONE);
            // The contact view is shown, and the store, local and colour buttons are relabelled
            // with their alternate texts and icons.
            viewHolder.contactSetRingView.setVisibility(View.VISIBLE);

            storeText = "\u95f9\u94c3";
            localText = "\u77ed\u4fe1";
            colorText = "\u6765\u7535";

            storeDrawable = context.getResources().getDrawable(R.drawable.set_localring_dialog_alarm_48);
            localDrawable = context.getResources().getDrawable(R.drawable.set_localring_dialog_sms_48);
            colorDrawable = context.getResources().getDrawable(R.drawable.set_localring_dialog_ring_48);
        }

        // Applied after every branch so each recycled row is fully overwritten; a null drawable
        // removes the top icon.
        viewHolder.storeRingText.setCompoundDrawablesWithIntrinsicBounds(null, storeDrawable, null, null);
        viewHolder.setLocalRingText.setCompoundDrawablesWithIntrinsicBounds(null, localDrawable, null, null);
        viewHolder.setColorRingText.setCompoundDrawablesWithIntrinsicBounds(null, colorDrawable, null, null);

        // A null text clears the label left over from the row's previous use.
        viewHolder.storeRingText.setText(storeText);
        viewHolder.setLocalRingText.setText(localText);
        viewHolder.setColorRingText.setText(colorText);

        return convertView;
    }

    /**
     * 适配器持有者对象
     *
     */
    private static final class ViewHolder {
        /**
         * 容器控件
         */
        public View container;
        /**
         * 序号显示
         */
        public TextView indexText;
        /**
         * 播放按钮控件
         */
        public PlayButton playButton;
        /**
         * 集合变量1：歌曲标题
         */
        public MultiLineTextView titleText;
        /**
         * 集合变量2：歌手名称
         */
        public TextView singerText;

        /**
         * 业务联动层
         */
        public View businessLayout;
        /**
         * 按钮：设彩铃
         */
        public TextView setColorRingText;
        /**
         * 按钮：收藏
         */
        public TextView storeRingText;
        /**
         * 按钮：设本地铃声
         */
        public TextView setLocalRingText;
        /**
         * 按钮：设联系人
         */
        public View contactSetRingView;
        /**
         * 按钮：下载
         */
        public View downloadButton;
        /**
         * 菜单层
         */
        public View menuLayout;
        /**
         * 下载布局层
         */
        public View downloadLayout;
        /**
         * 红心容器
         */
        public View enjoyContainer;
        /**
         * 红心数目
         */
        public TextView enjoyCountText;
        /**
         * 红心图标
         */
        public ImageView enjoyImage;
        /**
         * 进度信息层
         */
        public View downloadProgressLayout;
        /**
         * 暂停、继续
         */
        public ImageView downloadControlImage;
        /**
         * 进度数目显示
         */
        public TextView downloadProgressText;
        /**
         * 进度条
         */
        public ProgressBar downloadProgressBar;
    }

    /**
     * 创建持有者ViewHolder
     *
     * @param convertView 对应View
     */
    private ViewHolder createViewHolder(View convertView) {
        // Each widget is looked up once per inflated row; the casts rely on the ringitem layout's
        // view types.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.container = convertView
                .findViewById(R.id.ringitem_title_layout);
        viewHolder.indexText = (TextView) convertView
                .findViewById(R.id.ringitem_index);
        viewHolder.playButton = (PlayButton) convertView
                .findViewById(R.id.ringitem_play_btn);

        viewHolder.singerText = (TextView) convertView
                .findViewById(R.id.ringitem_singer);
        viewHolder.titleText = (MultiLineTextView) convertView
                .findViewById(R.id.ringitem_title);

        viewHolder.businessLayout = convertView
                .findViewById(R.id.work_business_layout);
        viewHolder.menuLayout = convertView.findViewById(R.id.work_menu_layout);
        viewHolder.setColorRingText = (TextView) convertView
                .findViewById(R.id.work_set_colorring);
        viewHolder.downloadButton = convertView
                .findViewById(R.id.work_download_ring);
        viewHolder.storeRingText = (TextView) convertView
                .findViewById(R.id.work_store_ring);
        viewHolder.setLocalRingText = (TextView) convertView
                .findViewById(R.id.work_set_localring);
        viewHolder.contactSetRingView = convertView
                .findViewById(R.id.work_contact_set_ring);

        viewHolder.enjoyContainer = convertView
                .findViewById(R.id.ringitem_enjoy_image_container);
        viewHolder.enjoyCountText = (TextView) convertView
                .findViewById(R.id.enjoy_count);
        viewHolder.enjoyImage = (ImageView) convertView
                .findViewById(R.id.enjoy_image);

        viewHolder.downloadLayout = convertView
                .findViewById(R.id.work_download_layout);
        viewHolder.downloadProgressLayout = convertView
                .findViewById(R.id.work_downloadprogress_layout);
        viewHolder.downloadControlImage = (ImageView) convertView
                .findViewById(R.id.work_download_control);
        viewHolder.downloadProgressText = (TextView) convertView
                .findViewById(R.id.work_download_progress_text);
        viewHolder.downloadProgressBar = (ProgressBar) convertView
                .findViewById(R.id.work_download_progressdlg_pb);
        return viewHolder;

    }

    /**
     * 清理菜单事件
     * @param holder 持有者
     */
    private void clearMenuListeners(ViewHolder holder) {
        // Called for unselected rows so recycled views do not keep menu listeners pointing at an
        // earlier position. Tags are left in place, so bindItemListeners can reuse those listener
        // objects later.
        if (holder != null) {
            holder.menuLayout.setOnClickListener(null);
            holder.setColorRingText.setOnClickListener(null);
            holder.downloadButton.setOnClickListener(null);
            holder.setLocalRingText.setOnClickListener(null);
            holder.storeRingText.setOnClickListener(null);
            holder.enjoyContainer.setOnClickListener(null);
            holder.downloadProgressLayout.setOnClickListener(null);
            holder.downloadControlImage.setOnClickListener(null);
            // The progress text is the only view here checked for null before clearing.
            if (holder.downloadProgressText != null) {
                holder.downloadProgressText.setOnClickListener(null);
            }
        }
    }

    /**
     * 设置个项目监听器
     *
     * @param item      信息项
     * @param position  item位置值
     * @param holder    持有者
     * @param container 容器
     */
    private void bindItemListeners(RingResItem item, int position,
                                   ViewHolder holder, View container) {
        // 整个item视图，没有标签时设置点击监听
        ContainerClickListener ite = (ContainerClickListener) container
                .getTag(R.id.adapter_clike_listener_tag);
        // convertView gets a new ContainerClickListener whenever nothing is stored under the
        // listener tag key.
        if (ite == null) {
            container.setOnClickListener(new ContainerClickListener());
        }
        // 控制展开联动层
        OpenListener ol = (OpenListener) holder.container
                .getTag(R.id.adapter_clike_listener_tag);
        // Pattern used for every button below: create the listener once and store it in the view's
        // tag, otherwise update it with the current row. The listener is reattached in both cases.
        if (ol == null) {
            ol = new OpenListener(position, item);
            holder.container.setTag(R.id.adapter_clike_listener_tag, ol);
        } else {
            ol.update(position, item);
        }
        // The title layout opens or closes the layer; the play button below only plays.
        holder.container.setOnClickListener(ol);
        // 控制播放
        PlayListener pl = (PlayListener) holder.playButton
                .getTag(R.id.adapter_clike_listener_tag);
        if (pl == null) {
            pl = new PlayListener(position, item);
            holder.playButton.setTag(R.id.adapter_clike_listener_tag, pl);
        } else {
            pl.update(position, item);
        }
        holder.playButton.setOnClickListener(pl);

        // Menu listeners are bound only on the selected row. With row 3 selected, row 3 gets its
        // store, set and download handlers, while rows 2 and 4 have theirs cleared.
        if (selectedPosition == position) {
            // 突出选中项，设置业务菜单
            if (storeEnabled) {
                // 支持彩铃情况
                StoreListener sl = (StoreListener) holder.enjoyContainer
                        .getTag(R.id.adapter_clike_listener_tag);
                // The heart container and the store button get separate StoreListener objects,
                // each cached on its own view.
                if (sl == null) {//爱心监听
                    sl = new StoreListener(position, item);
                    holder.enjoyContainer.setOnClickListener(sl);
                    holder.enjoyContainer.setTag(
                            R.id.adapter_clike_listener_tag, sl);
                } else {
                    sl.update(position, item);
                    holder.enjoyContainer.setOnClickListener(sl);
                }

                // 可设彩铃时显示设彩铃按钮
                if (RingResHelper.getInstance().isColorRingSettable(item)) {
                    SetColorRingListener scrl = (SetColorRingListener) holder.setColorRingText
                            .getTag(R.id.adapter_clike_listener_tag);
                    if (scrl == null) {
                        scrl = new SetColorRingListener(position, item);
                        holder.setColorRingText.setOnClickListener(scrl);
                        holder.setColorRingText.setTag(
                                R.id.adapter_clike_listener_tag, scrl);
                    } else {
                        scrl.update(position, item);
                        holder.setColorRingText.setOnClickListener(scrl);
                    }
                    holder.setColorRingText.setVisibility(View.VISIBLE);
                } else {
                    // 不能设彩铃则隐藏
                    holder.setColorRingText.setVisibility(View.GONE);
                }

                // 收藏
                StoreListener cll = (StoreListener) holder.storeRingText.getTag(R.id.adapter_clike_listener_tag);
                if (cll == null) {
                    cll = new StoreListener(position, item);
                    holder.storeRingText.setOnClickListener(cll);
                    holder.storeRingText.setTag(R.id.adapter_clike_listener_tag,cll);
                } else {
                    cll.update(position, item);
                    holder.storeRingText.setOnClickListener(cll);
                }

                // 设本地铃声
                DownloadListener dl = (DownloadListener) holder.setLocalRingText
                        .getTag(R.id.adapter_clike_listener_tag);
                // The local ring button passes type 5 in both the store and the local-only
                // configurations.
                if (dl == null) {
                    dl = new DownloadListener(position, item, 5);
                    holder.setLocalRingText.setOnClickListener(dl);
                    holder.setLocalRingText.setTag(
                            R.id.adapter_clike_listener_tag, dl);
                } else {
                    dl.update(position, item);
                    holder.setLocalRingText.setOnClickListener(dl);
                }
            } else if (localRingOnly) {
                // 只能下载到本地情况
                DownloadListener dl = (DownloadListener) holder.setLocalRingText
                        .getTag(R.id.adapter_clike_listener_tag);
                if (dl == null) {
                    dl = new DownloadListener(position, item, 5);
                    holder.setLocalRingText.setOnClickListener(dl);
                    holder.setLocalRingText.setTag(
                            R.id.adapter_clike_listener_tag, dl);
                } else {
                    dl.update(position, item);
                    holder.setLocalRingText.setOnClickListener(dl);
                }
            } else {
                // 不可设彩铃情况：设联系人、来电、闹铃、短信
                DownloadListener dl = (DownloadListener) holder.contactSetRingView
                        .getTag(R.id.adapter_clike_listener_tag);
                // Contact setting passes type code 4 through to onClickDownload.
                if (dl == null) {
                    dl = new DownloadListener(
                            position,
                            item,
                            4);
                    holder.contactSetRingView.setOnClickListener(dl);
                    holder.contactSetRingView.setTag(
                            R.id.adapter_clike_listener_tag, dl);
                } else {
                    dl.update(position, item);
                    holder.contactSetRingView.setOnClickListener(dl);
                }

                // 设来电铃声
                DownloadListener dl2 = (DownloadListener) holder.setColorRingText
                        .getTag(R.id.adapter_clike_listener_tag);
                if (dl2 == null) {
                    // In this configuration setColorRingText passes type code 1 instead of opening
                    // the colour ring flow.
                    dl2 = new DownloadListener(position, item, 1);
                    holder.setColorRingText.setOnClickListener(dl2);
                    holder.setColorRingText.setTag(
                            R.id.adapter_clike_listener_tag, dl2);
                } else {
                    dl2.update(position, item);
                    holder.setColorRingText.setOnClickListener(dl2);
                }

                // 设闹铃
                DownloadListener dl3 = (DownloadListener) holder.storeRingText
                        .getTag(R.id.adapter_clike_listener_tag);
                if (dl3 == null) {
                    // storeRingText passes type code 3 here instead of storing.
                    dl3 = new DownloadListener(position, item, 3);
                    holder.storeRingText.setOnClickListener(dl3);
                    holder.storeRingText.setTag(
                            R.id.adapter_clike_listener_tag, dl3);
                } else {
                    dl3.update(position, item);
                    holder.storeRingText.setOnClickListener(dl3);
                }

                // 设短信铃声
                DownloadListener dl4 = (DownloadListener) holder.setLocalRingText
                        .getTag(R.id.adapter_clike_listener_tag);
                // setLocalRingText passes type code 2 here instead of the 5 used in the other
                // configurations.
                if (dl4 == null) {
                    dl4 = new DownloadListener(
                            position,
                            item,
                            2);
                    holder.setLocalRingText.setOnClickListener(dl4);
                    holder.setLocalRingText.setTag(
                            R.id.adapter_clike_listener_tag, dl4);
                } else {
                    dl4.update(position, item);
                    holder.setLocalRingText.setOnClickListener(dl4);
                }
            }

            // 单击下载
            DownloadListener dl5 = (DownloadListener) holder.downloadButton
                    .getTag(R.id.adapter_clike_listener_tag);
            // The plain download button passes type 0 in every configuration.
            if (dl5 == null) {
                dl5 = new DownloadListener(position, item, 0);
                holder.downloadButton.setOnClickListener(dl5);
                holder.downloadButton
                        .setTag(R.id.adapter_clike_listener_tag, dl5);
            } else {
                dl5.update(position, item);
                holder.downloadButton.setOnClickListener(dl5);
            }

            // 下载状态控制
            DownloadControlListener dcl = (DownloadControlListener) holder.downloadControlImage
                    .getTag(R.id.adapter_clike_listener_tag);
            // The download control is bound in every configuration, since the downloading and
            // pause layers can appear in any of them.
            if (dcl == null) {
                dcl = new DownloadControlListener(position, item);
                holder.downloadControlImage.setOnClickListener(dcl);
                holder.downloadControlImage.setTag(
                        R.id.adapter_clike_listener_tag, dcl);
            } else {
                dcl.update(position, item);
                holder.downloadControlImage.setOnClickListener(dcl);
            }

        } else {
            // 清除
            clearMenuListeners(holder);
        }
    }

    /**
     * Last accepted download progress. It is shared by the whole adapter and only the selected row
     * displays it.
     */
    private int downloadProgress;
    private int downloadMax;

    /**
     * 重置下载进度
     */
    public void resetDownloadProgress(){
        // Clears the stored values without refreshing; the next bind or accepted
        // setDownloadProgress call shows them.
        downloadProgress = 0;
        downloadMax = 0;
    }
    /**
     * 设置下载进度
     * @param progress  进度值
     * @param max       最大值
     */
    public void setDownloadProgress(final int progress, final int max) {
        // A new value is accepted when it is positive, or while no positive progress has been
        // stored yet. After 40/100, a report of 0/100 is ignored and 40/100 stays shown;
        // resetDownloadProgress clears it.
        if(progress > 0 || downloadProgress <= 0){
            downloadProgress = progress;
            downloadMax = max;
            // Updates the selected row's widgets in place instead of calling notifyDataSetChanged,
            // so no row is rebound.
            if (selectedPosition >= 0) {
                // 必须是显示出来的进度View，否则不能更新
                View view = getChildViewAt(selectedPosition, listView);
                if (view != null) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    if (holder != null) {
                        // 显示进度情况
                        holder.downloadProgressText.setText(ProgressFormatter.format(
                                downloadProgress, downloadMax));
                        // The max is set first so the new progress is not clamped to an older max.
                        holder.downloadProgressBar.setMax(max);
                        holder.downloadProgressBar.setProgress(progress);
                    }
                }
            }
        }
    }

    /**
     * 获取指定值对应的ListView子元素
     * @param index     索引
     * @param listView  列表视图
     * @return  返回对应的View
     */
    public static View getChildViewAt(int index, ListView listView) {
        // ListView的第一个可见元素位置
        int pos = listView.getFirstVisiblePosition();
        // ListView存在Header
        pos = pos - listView.getHeaderViewsCount();
        // 相对索引
        int relativeIndex = index - pos;
        // Maps an adapter index to a child index. With first visible position 10 and one header,
        // pos is 9, so index 12 gives child 3. getChildAt returns null for indices outside the
        // visible children.
        View v = listView.getChildAt(relativeIndex);
        return v;
    }

    /**
     * 读取Sdk版本号
     *
     * @return Sdk版本号
     */
    public static int getSdkVersion() {
        int sdkVersion = 0;
        try {
            // Build.VERSION.SDK_INT is an int field, read directly.
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
        }
        return sdkVersion;
    }

    /**
     * 切换序号与播放按钮的显示
     * @param holder    持有者
     * @param showIndex true显示序号，false显示播放按钮
     */
    private void setIndexPlayVisible(ViewHolder holder, boolean showIndex) {
        // The index text and the play button share one slot; each call leaves exactly one of them
        // visible.
        if (showIndex) {
            holder.playButton.setVisibility(View.GONE);
            holder.indexText.setVisibility(View.VISIBLE);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.indexText.setVisibility(View.GONE);
        }
    }

    /**
     * 支持分组之间可以互相识别
     */
    public interface OpeningCategoryProvider {
        /**
         * 返回当前展开的目录的分类tag
         * @return 分类tag
         */
        Object getOpenningCategoryTag();
    }
    /**
     * 列表项事件的处理类
     *
     */
    public interface AdapterActionListener {
        /**
         * 下载时候的回调
         *
         * @param adapter  适配器对象
         * @param pos      点击项的位置
         * @param item     对应的RingResItem
         * @param catTag   分组类别号
         * @param downType 下载类型
         */
        void onClickDownload(RingListAdapter adapter, int pos,
                             RingResItem item, Object catTag, int downType);

        /**
         * 控制项被点击了
         *
         * @param adapter 适配器对象
         * @param pos     点击项的位置
         * @param item    对应的RingResItem
         * @param catTag  分组类别号
         */
        void onClickDownloadCtrl(RingListAdapter adapter, int pos,
                                 RingResItem item, Object catTag);

        /**
         * 点击设彩铃
         *
         * @param adapter 适配器对象
         * @param pos     点击项位置
         * @param item    对应的RingResItem
         * @param catTag  分组类别号
         */
        void onClickSetColorRing(RingListAdapter adapter, int pos,
                                 RingResItem item, Object catTag);

        /**
         * 点击开启
         *
         * @param adapter 适配器对象
         * @param pos     点击项位置
         * @param item    对应的RingResItem
         * @param catTag  分组类别号
         */
        void onClickOpen(RingListAdapter adapter, int pos, RingResItem item,
                         Object catTag);

        /**
         * 当前播放
         *
         * @param adapter 适配器对象
         * @param pos     位置值
         * @param item    对应的RingResItem
         * @param catTag  分组类别号
         */
        void onClickPlay(RingListAdapter adapter, int pos, RingResItem item,
                         Object catTag);

        /**
         * 收藏监听器
         *
         * @param adapter 适配器对象
         * @param pos     位置值
         * @param item    对应的RingResItem
         * @param catTag  分组类别号
         */
        void onClickStore(RingListAdapter adapter, int pos, RingResItem item,
                          Object catTag);
    }
}
