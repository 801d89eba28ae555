/*
 * Holds one search suggestion and the text shown for it. Each constructor fills keyword, singer
 * and song, then settles mFmtedName. The single-argument form uses the keyword as it is, while the
 * other two derive the name in initShowName, which can also consult the user's search term
 * mKeyWord.
 */
package com.iflytek.http.protocol.querysearchmatchword;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.ui.MyApplication;
import com.iflytek.voiceshow.R;

import java.io.Serializable;

/**
 * 提示词对象
 */
public class SearchKey implements Serializable {
    private static final long serialVersionUID = 1L;
    public String keyword;
    public String singer; //歌手
    public String song;  //歌名
    private String mKeyWord; // 搜索的关键字
    public String mFmtedName; //改格式之后的名字
    public SearchKey(String kw) {
        this.keyword = kw;
        mFmtedName = kw;
        this.singer = "";
        this.song = "";
    }

    /**
     * mKeyWord is still null here, so when neither the keyword nor a lone singer or song decides
     * the name, the tip is formatted with singer first and song second.
     */
    public SearchKey(String kw, String singer, String song) {
        this.keyword = kw;
        this.singer = singer;
        this.song = song;
        this.mFmtedName = initShowName(this);
    }

    public SearchKey(String key, JSONObject jsonObject) {
        // mKeyWord is set before initShowName runs because the name choice reads it; fields
        // missing from the JSON stay null.
        mKeyWord = key;
        if (jsonObject.containsKey("keyword")) {
            this.keyword = jsonObject.getString("keyword");
        }
        if (jsonObject.containsKey("singer")) {
            this.singer = jsonObject.getString("singer");
        }
        if (jsonObject.containsKey("song")) {
            this.song = jsonObject.getString("song");
        }
        mFmtedName = initShowName(this);
    }
    /**
     * A non-blank keyword wins. Otherwise a singer without a song, or a song without a singer, is
     * shown alone. Only when both or neither are present is the tip resource formatted with two
     * values. With a search term set, whichever of singer and song alone contains it goes first:
     * term "ab", singer "abc", song "xyz" formats (singer, song), while singer "xyz", song "abd"
     * formats (song, singer).
     */
    private String initShowName(SearchKey key) {
        String toShowName;
        if (StringUtils.isNotBlank(key.keyword)) {
            toShowName = key.keyword;
        } else if (StringUtils.isNotBlank(key.singer)
                && StringUtils.isBlank(key.song)) {
            toShowName = key.singer;
        } else if (StringUtils.isNotBlank(key.song)
                && StringUtils.isBlank(key.singer)) {
            toShowName = key.song;
        } else  {
            String tip = MyApplication
                    .getInstance().getApplicationContext()
                    .getString(R.string.search_associate_tip);
            if (StringUtils.isNotBlank(mKeyWord) && key.singer != null && key.song != null) {
                if (key.singer.contains(mKeyWord)
                        && !key.song.contains(mKeyWord)) {
                    toShowName = String.format(tip, key.singer,
                            key.song);
                } else if (key.song.contains(mKeyWord)
                        && !key.singer.contains(mKeyWord)) {
                    toShowName = String.format(tip, key.song,
                            key.singer);
                } else {
                    toShowName = String.format(tip, key.singer, key.song);
                }
            } else {
                toShowName = String.format(tip, key.singer, key.song);
            }
        }
        return toShowName;
    }
}
