/*
 * Holds the latest operator-point result and the latest ring status result, one of each and not
 * one per number, plus a lazily created TimedCache for values keyed by name and number. Readers
 * check the stored values against the requested phone number or tag, so stale data for another
 * number is never returned. Setters also update RingOptStore persistence, cancel
 * CacheForEverHelper open tasks when a status becomes "1", and broadcast "diy_status_changed"
 * whenever the ring status object is replaced.
 */
package com.iflytek.business.model;

import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.business.compat.TimedCache;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.RingOptStore;
import com.iflytek.http.protocol.q_opinfo.OptInfoResult;
import com.iflytek.http.protocol.q_opinfo.OptNodeV5;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.ui.MyApplication;

/**
 * 彩铃开通状态缓存
 * 
 */
public class RingStatusCache {

    private static volatile RingStatusCache instance;

    /**
     * Only one number's info is kept; a later setOptInfo replaces it whatever the number.
     */
    private OptInfoResult optInfo;
    private QueryUserRingStatusResultV5 ringStatus;

    private TimedCache compatStore;

    public static RingStatusCache getInstance() {
        if (instance == null) {
            synchronized (RingStatusCache.class) {
                if (instance == null) {
                    instance = new RingStatusCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for an empty number. When the cached info is missing, has no node or belongs to
     * another number, it is also discarded, so asking about number B clears info held for number
     * A.
     */
    public OptNodeV5 getOptNode(String phoneNum) {
        OptNodeV5 optNode = null;
        do {
            if(TextUtils.isEmpty(phoneNum))
                break;
            
            if ((optInfo == null) || (optInfo.mOptNode == null)
                    || !TextUtils.equals(phoneNum, optInfo.mPhoneNum)) {
                optInfo = null;
                break;
            }
            optNode = optInfo.mOptNode;
        } while (false);
        return optNode;
    }

    /**
     * The tag is the phone number set by setRingStatus; a missing or non-String tag never matches,
     * so null is returned.
     */
    public QueryUserRingStatusResultV5 getRingStatusByTag(String tag) {
        QueryUserRingStatusResultV5 result = null;
        do {
            if (ringStatus == null) {
                result = null;
                break;
            }

            Object object = ringStatus.getTag();
            if ((object == null) || !(object instanceof String)
                    || !((String) object).equals(tag)) {
                break;
            }

            result = ringStatus;
        } while (false);
        return result;
    }

    public boolean hasOpenDiy() {
        return (ringStatus != null) ? ringStatus.hasOpenDiy() : false;
    }
    public boolean hasOpenRing(){
        return (ringStatus != null) ? ringStatus.hasOpenRing() : false;
    }

    /**
     * True only when a status is cached and both the DIY and the CRing status strings are
     * non-empty.
     */
    public boolean hasBothRingStatus() {
        return ((ringStatus != null) && !TextUtils.isEmpty(ringStatus.mDiyRingStatus) && !TextUtils
                .isEmpty(ringStatus.mCRingStatus)) ? true : false;
    }

    /**
     * A null result removes the persisted entry for phoneNum. A non-null result is persisted only
     * when needSave is set, and phoneNum is then not used.
     */
    public void setOptInfo(String phoneNum, OptInfoResult result, boolean needSave) {
        optInfo = result;
        if(result != null){
            if(needSave)
                RingOptStore.saveOptResult(result);
        }else {
            RingOptStore.removeOptResult(phoneNum);
        }
    }
    
    public boolean clearOptResult(){
        return RingOptStore.clearOptResult();
    }

    /**
     * The broadcast goes out even when status is null, so listeners also hear about a cleared
     * status.
     */
    public void setRingStatus(String phoneNum, QueryUserRingStatusResultV5 status) {
        ringStatus = status;
        final Intent intent = new Intent("diy_status_changed");
        if (status != null) {
            status.setTag(phoneNum);
            if ("1".equals(status.mDiyRingStatus)) {
                CacheForEverHelper.cancelOpenDiyRingTask();
            }
            if ("1".equals(status.mCRingStatus)) {
                CacheForEverHelper.cancelOpenColorRingTask();
            }
        }
        MyApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Creates the TimedCache on first use; saveCompatValue does the same.
     */
    public String getCompatValue(String key, String phoneNum) {
        if (compatStore == null) {
            compatStore = new TimedCache();
        }
        return compatStore.get(key, phoneNum);
    }

    public void saveCompatValue(String key, String value, String phoneNum) {
        if (compatStore == null) {
            compatStore = new TimedCache();
        }
        compatStore.put(key, phoneNum, value);
    }

    /**
     * Resets only the two in-memory results; compatStore and RingOptStore keep their data.
     */
    public void clear() {
        optInfo = null;
        ringStatus = null;
    }

    /**
     * The status is written first so that hasOpenDiy sees the new value. When it reports open,
     * detail selects "1001" over "1"; otherwise the detail becomes "0". With no cached status,
     * only the task cancel can run.
     */
    public void setDiyRingStatus(String status, boolean detail) {
        if (ringStatus != null) {
            ringStatus.mDiyRingStatus = status;
            if(ringStatus.hasOpenDiy()){
                ringStatus.mDiyRingDetail = (detail ? "1001" : "1");
            }else {
                ringStatus.mDiyRingDetail = "0";
            }
        }
        if ("1".equals(status)) {
            CacheForEverHelper.cancelOpenDiyRingTask();
        }
    }

    /**
     * Whether or not a status is cached, "1" cancels the pending open color ring task.
     */
    public void setCRingStatus(String status) {
        if (ringStatus != null) {
            ringStatus.mCRingStatus = status;
        }
        if ("1".equals(status)) {
            CacheForEverHelper.cancelOpenColorRingTask();
        }
    }

}
