/*
 * Result of a share request: share URL, dynamic id, work and audio data, effect time text and free
 * tips. Share format text is not kept on the object. setShareFormat writes it to a persistent
 * cache slot chosen by the share type.
 */
package com.iflytek.http.protocol.setcolorringbyidv3;

import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;

public class ShareResult extends BaseResult
{
    private static final long serialVersionUID = 4855872166949869887L;

    /**
     * These share types pick the cache slot in setShareFormat and are passed to ShareResultParser.
     */
    public static final int SHARE_TYPE_DYNAMIC = 1;
    public static final int SHARE_TYPE_EVENT = 2;
    public static final int SHARE_TYPE_THEME = 3;
    public static final int SHARE_TYPE_EXC = 4;

    public String mShareUrl;

    public String mDymId;

    public String mEffecttime;

    public String mEffecttimetips;

    public FreeTips mFreeTips;

    /** 作品id **/
    public String mWorkId;

    /** 作品类型 **/
    public String mWorkType;

    /** 在线音频地址 **/
    public String mAudioUrl;

    /**
     * Type 1 goes to the ring slot, 2 to the event slot, 3 to the theme slot and 4 to the exc
     * slot. Any other type saves nothing.
     */
    public void setShareFormat(int shareType, String shareFormat)
    {
        switch (shareType)
        {
            case SHARE_TYPE_DYNAMIC:
                CacheForEverHelper.saveRingShareFormat(shareFormat);
                break;
            case SHARE_TYPE_EVENT:
                CacheForEverHelper.saveEvtShareFormat(shareFormat);
                break;
            case SHARE_TYPE_EXC:
                CacheForEverHelper.saveExcShareFormat(shareFormat);
                break;
            case SHARE_TYPE_THEME:
                CacheForEverHelper.saveThemeShareFormat(shareFormat);
                break;
            default:
                break;
        }
    }

}
