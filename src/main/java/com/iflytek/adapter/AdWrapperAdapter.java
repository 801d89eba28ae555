/*
 * Wraps another BaseAdapter and, when adEnabled is true, mixes ad rows into its list. An
 * AdPositionMapper decides which positions are ads, sizes the combined list and maps the other
 * positions back to the wrapped adapter. Each ad row is a horizontal LinearLayout holding a
 * numeric label and an ad view taken from viewCache. A ViewHolder stored under a view tag lets
 * recycled rows be told apart from content rows. reportAndClear sends one event per exposed and
 * clicked ID to the BaseAdProvider and empties the cache. When adEnabled is false, every list
 * callback passes straight to the wrapped adapter.
 */
package com.iflytek.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.common.utils.DensityUtils;
import com.iflytek.gg.BaseAdProvider;
import com.iflytek.gg.Resources2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdWrapperAdapter extends BaseAdapter {
    /**
     * 当前环境
     */
    private Context context;
    /**
     * 需要进行包装的适配器
     */
    private BaseAdapter wrappedAdapter;
    /**
     * 包装后是否启用了广告位置
     */
    private boolean adEnabled;
    /**
     * 包装后将广告条目加入
     */
    private AdPositionMapper adMapper;
    /**
     * 广告视图缓存
     */
    private Map<Integer, View> viewCache = new HashMap<Integer, View>();
    /**
     * 资源上报器
     */
    private BaseAdProvider reporter;
    /**
     * 已经曝光过的广告ID
     */
    private List<String> exposedIds;
    /**
     * 已经点击过的广告ID
     */
    private List<String> clickedIds;

    /**
     * Sends event code "009" for each exposed ID and "010" for each clicked ID. Emptying the cache
     * afterwards makes later ad rows render as blank placeholder Views until the cache is
     * refilled.
     */
    public void reportAndClear() {
        if (this.reporter != null) {
            for (String id : this.exposedIds) {
                this.reporter.onAdEvent("009", id);
            }
            for (String id : this.clickedIds) {
                this.reporter.onAdEvent("010", id);
            }
        }
        this.viewCache.clear();
    }

    /**
     * Returns the view cached for this exact position. If there is none, it falls back to the
     * first non-null value in HashMap iteration order, so with a cache of {3: A}, position 7 gets
     * A. It returns null when the cache is empty or holds only nulls.
     */
    private View findCachedView(int position) {
        View retView = null;
        if (!this.viewCache.isEmpty()) {
            if (!this.viewCache.containsKey(position)) {
                for (Map.Entry<Integer, View> entry : viewCache.entrySet()) {
                    retView = entry.getValue();
                    if (null != retView) {
                        break;
                    }
                }
            } else {
                retView = this.viewCache.get(position);
            }
        }
        return retView;
    }

    @Override
    public int getCount()
    {
        if (!adEnabled) {
            return wrappedAdapter.getCount();
        }
        // With ads on, a missing wrapped adapter yields an empty list.
        if (wrappedAdapter == null) {
            return 0;
        } else if (adMapper != null) {
            // The mapper alone decides how many ad rows are added to the wrapped count.
            return adMapper.getAdjustedCount(wrappedAdapter.getCount());
        } else {
            return wrappedAdapter.getCount();
        }
    }

    @Override
    public Object getItem(int position) {
        if (!adEnabled) {
            return wrappedAdapter.getItem(position);
        }
        if (adMapper == null) {
            return wrappedAdapter.getItem(position);
        } else {
            if (!adMapper.isAdPosition(position)) {
                int newPosition = adMapper.toOriginalPosition(position);
                return wrappedAdapter.getItem(newPosition);
            } else {
                // For an ad position the item is the ad view itself, which may be one cached for
                // another position, or null.
                return findCachedView(position);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        if (!adEnabled) {
            return wrappedAdapter.getItemId(position);
        }
        // With ads on, the ID is just the combined-list position, so IDs shift whenever ad
        // positions change.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (!adEnabled) {
            return wrappedAdapter.getItemViewType(position);
        }
        if (adMapper != null && adMapper.isAdPosition(position)) {
            // Ad rows report type 2 and all other rows type 1; getView dispatches on exactly these
            // two values.
            return 2;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int newPosition;
        View view = null;
        if (!adEnabled) {
            view = wrappedAdapter.getView(position, convertView, parent);
        } else {
            switch (getItemViewType(position)) {
                case 1: // 广告之外的条目，调整位置
                    newPosition = position;
                    if(adMapper != null) {
                        // 换算为被包装适配器中的位置
                        newPosition = adMapper.toOriginalPosition(position);
                    }

                    // 存在ConvertView
                    if (convertView != null) {
                        // 之前是广告样式复用，请丢弃convertView并新建一个新的，否则继续沿用。
                        if (convertView.getTag(Resources2.ViewIds.tag_ad_item_vh) != null) {
                            // A row built for an ad carries the ad tag, so it is not handed to the
                            // wrapped adapter as a convertView; a fresh view is requested instead.
                            view = this.wrappedAdapter.getView(newPosition, null, parent);
                        }
                        else {
                            view = this.wrappedAdapter.getView(newPosition, convertView, parent);
                        }
                    }
                    else { // 本来就没复用，新建一个视图。
                        view =  this.wrappedAdapter.getView(newPosition, null, parent);
                    }
                    break;
                case 2: // 广告条目
                    final int position2 = position;
                    // 缓存为空，递交空视图
                    if(this.viewCache.isEmpty()) {
                        // Nothing is cached, so an empty View is returned and no label is set.
                        view = new View(context);
                        break;
                    }

                    // 获取上次复用的对象
                    ViewHolder vh = null;
                    // convertView存在，并且之前已经用于广告条目场景，则复用该视图。
                    if(convertView != null && convertView.getTag(Resources2.ViewIds.tag_ad_item_vh) != null
                            && ((ViewGroup) convertView).getChildCount() > 1) {
                        // Reuse requires the ad tag plus more than one child (the label and the ad
                        // view). A row whose ad view was detached by another row keeps only its
                        // label and is rebuilt instead.
                        view = convertView;
                        // A recycled ad row keeps the ad view it was built with; only its label is
                        // rewritten below to position + 1, so position 4 shows "5".
                        vh = (ViewHolder)convertView.getTag(Resources2.ViewIds.tag_ad_item_vh);
                    }
                    else { // 新建并缓存用于复用的视图
                        LinearLayout layout = new LinearLayout(context);
                        view = layout;
                        layout.setGravity(Gravity.CENTER_VERTICAL);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        // 布局视图文本
                        TextView labelView = new TextView(context);
                        labelView.setTextColor(Color.parseColor("#999999"));
                        labelView.setMaxLines(1);
                        labelView.setTextSize(14);
                        // The label column has a fixed width of 40 dp, converted to pixels for
                        // this context.
                        labelView.setWidth(DensityUtils.dipToPixels(40, context));
                        labelView.setGravity(Gravity.CENTER);
                        layout.addView(labelView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        // 布局
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // This may return an ad view already placed in another row, which is
                        // detached below before it is added here.
                        View availableView = findCachedView(position2);
                        // 无效视图不需要复用
                        if(availableView == null) {
                            // This break leaves the switch, so the layout and label built above
                            // are discarded and a blank View is returned.
                            view = new View(context);
                            break;
                        }
                        else {
                            // 如果有旧的父视图，需要移除
                            ViewGroup parentView = (ViewGroup)availableView.getParent();
                            if(parentView != null) {
                                // addView rejects a child that already has a parent. Only the ad
                                // view is removed; the old row keeps its tag, so content rows skip
                                // it, and it is rebuilt if reused as an ad row.
                                parentView.removeView(availableView);
                            }
                        }
                        // 添加广告视图
                        layout.addView(availableView, lp);
                        // 新建用于复用的缓存
                        vh = new ViewHolder(layout, labelView);
                        // 缓存用于复用的布局对象
                        view.setTag(Resources2.ViewIds.tag_ad_item_vh, vh);
                    }
                    // 设置索引文本
                    vh.label.setText(String.valueOf(position2 + 1));
                    break;
            }
        }
        return view;
    }

    /**
     * Kept under the ad tag so that a recycled ad row can be recognised and its label reached
     * without searching the child views.
     */
    class ViewHolder {
        LinearLayout layout;
        TextView label;

        ViewHolder(LinearLayout layout, TextView label) {
            this.layout = layout;
            this.label = label;
        }
    }
}
