/*
 * Holds the paged outcome of a ring-and-suit search: the ring and suit lists, the echoed search
 * fields and the ring and suit counts. It also provides helpers to compare a stored query and to
 * decide whether more pages exist.
 */
package com.iflytek.http.protocol.searchringandsuit;

import com.iflytek.http.protocol.BasePageResult;
import com.iflytek.http.protocol.queryhomeres.SuitItem;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchRingAndSuitResult extends BasePageResult
{
    private static final long serialVersionUID = -7411058955504407249L;

    public List<RingResItem> mRingList = new ArrayList<RingResItem>();

    public List<SuitItem> mSuitList = new ArrayList<SuitItem>();

    public String mSearchSid;

    public String mSearchType;

    public String mKeyWord;

    public String mSinger;

    public String mSong;

    public String mVssid;

    public String mVslog;

    public String mFine;

    // 铃音总数
    public int mRingCount;

    // 套装总数
    public int mSuitCount;

    // 关键字
    public String mKeyStr;

    public int getRingListSize()
    {
        return mRingList.size();
    }

    public void setKeyWord(String keyword)
    {
        mKeyWord = keyword;
    }

    /**
     * True only when keyword, singer and song all match the stored values under
     * StringUtils.isEqual.
     */
    public boolean isKeyWord(String key, String singer, String song)
    {
        return StringUtils.isEqual(mKeyWord, key)
                && StringUtils.isEqual(mSinger, singer) && StringUtils.isEqual(mSong, song);
    }

    /**
     * Case-insensitive comparison. It returns false if either side is null, so two null keys never
     * count as the same.
     */
    public boolean isSameKeyStr(String keyStr)
    {
        if (keyStr != null && mKeyStr != null)
        {
            return keyStr.equalsIgnoreCase(mKeyStr);
        }
        return false;
    }

    /**
     * The lists start non-null, but the fields are public and can be reassigned. These size
     * helpers fall back to 0 for null, whereas getRingListSize does not.
     */
    public int ringSize()
    {
        return mRingList == null ? 0 : mRingList.size();
    }

    public int suitSize()
    {
        return mSuitList == null ? 0 : mSuitList.size();
    }

    public void addRing(RingResItem ring)
    {
        mRingList.add(ring);
    }

    public void addSuit(SuitItem suit)
    {
        mSuitList.add(suit);
    }

    public void addRingList(List<RingResItem> ringList)
    {
        mRingList.addAll(ringList);
    }

    public void addSuitList(List<SuitItem> suitList)
    {
        mSuitList.addAll(suitList);
    }

    /**
     * Suits are subtracted from the total before comparing with the loaded count. For example,
     * total 50, suitCount 10 and itemCount 30 give 40 > 30, so this returns true even if the base
     * flag is false.
     */
    public boolean hasMore(int itemCount)
    {
        // 总数减去套餐数大于已有数量时，还有更多
        return super.hasMore() || (getTotal() - mSuitCount) > itemCount;
    }
}
