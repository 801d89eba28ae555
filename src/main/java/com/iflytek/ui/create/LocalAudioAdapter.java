/*
 * List adapter that shows the names of local audio files and maps index letters to list positions
 * for section jumping. The constructor builds mPosMap once, keyed by the uppercase first letter of
 * each name's pinyin, or "#" for names that do not start with a letter. Each key maps to the first
 * position with that letter. getPositionForSection looks a character up in this map, while
 * getSections returns null and getSectionForPosition always returns 0.
 */
package com.iflytek.ui.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.PinyinHelper;
import com.iflytek.voiceshow.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalAudioAdapter extends BaseAdapter implements SectionIndexer {
    private List<AudioInfo> mItems;
    private Context mContext;
    private int mSelectPos = -1;
    /**
     * Maps a letter or "#" to the position of the first item under it.
     */
    private Map<String, Integer> mPosMap;

    public LocalAudioAdapter(Context ctx, List<AudioInfo> array, int selectPos) {
        mItems = array;
        mContext = ctx;
        mSelectPos = selectPos;
        initPosMap();
    }

    /**
     * Only the first position per key is kept, for example names whose pinyin begins b, a, b give
     * B to 0 and A to 1. The map is not rebuilt when the list changes.
     */
    private void initPosMap() {
        mPosMap = new HashMap<String, Integer>();
        if (mItems != null && mItems.size() > 0) {
            AudioInfo item;
            for (int i = 0; i < mItems.size(); i++) {
                item = mItems.get(i);
                String pinyinString = PinyinHelper.toPinyin(item.mName);
                // Names whose pinyin is blank get no index entry.
                if (StringUtils.isBlank(pinyinString))
                    continue;
                String firstLetter = pinyinString.substring(0, 1).toUpperCase();// 首字母
                String key = "#";
                if (PinyinHelper.isLetter(firstLetter.charAt(0))) {
                    key = firstLetter;
                    if (!mPosMap.containsKey(key))
                        mPosMap.put(key, i);
                } else {
                    // 如果是用#号显示的，只显示一次
                    if (!mPosMap.containsKey(key))
                        mPosMap.put(key, i);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the AudioInfo, and callers must read mItems for the
        // data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View export, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and caches the views only when there is no recycled row; a recycled row reuses
        // its ViewHolder from the tag.
        if (export == null) {
            export = LayoutInflater.from(mContext).inflate(R.layout.sound_item_a, null);
            holder = new ViewHolder();
            holder.itemBackground = export.findViewById(R.id.sound_item_bg);

            holder.nameText = (TextView) export.findViewById(R.id.sound_item_name);

            export.setTag(holder);
        } else {
            holder = (ViewHolder) export.getTag();
        }

        AudioInfo item = mItems.get(position);
        if (item != null) {
            holder.nameText.setText(item.mName);
        }

        return export;
    }

    public void setSelected(int selectPos) {
        mSelectPos = selectPos;
        notifyDataSetChanged();
    }

    private static final class ViewHolder {
        View itemBackground;
        TextView nameText;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // The section number is read as a character code, for example 65 looks up "A". A letter
        // with no items returns -1.
        String posString = String.valueOf((char) section);
        if (mPosMap.containsKey(posString)) {
            return mPosMap.get(posString);
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

}
