package com.iflytek.business.impl;

import com.iflytek.business.contract.OptQueryContract;
import com.iflytek.business.contract.RingContract;
import com.iflytek.business.model.DataRequestHelper;
import com.iflytek.business.model.RingStatusCache;
import com.iflytek.http.protocol.q_opinfo.OptNodeV5;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;

/**
 * The default implement of composite ring operation data source.
 */
public class OptInfoQueryImpl implements RingContract.OptDataSource, OptQueryContract.StatusCallback,
        OptQueryContract.OptInfoCallback {
    /**
     * The ring status callback.
     */
    private OptQueryContract.StatusCallback ringStatusListener;
    /**
     * The optinfo callback.
     */
    private OptQueryContract.OptInfoCallback optInfoListener;

    /**
     * Sets the optinfo callback.
     *
     * @param cb The optinfo callback.
     */
    @Override
    public void setOptInfoCallback(OptQueryContract.OptInfoCallback cb) {
        // A single listener; setting a new one replaces the previous. While none is set, results
        // are dropped.
        optInfoListener = cb;
    }

    @Override
    public void setStatusCallback(OptQueryContract.StatusCallback cb) {
        ringStatusListener = cb;
    }

    /**
     * Queries the opt info.
     *
     * @param resId The resource id
     * @return The opt info.
     */
    @Override
    public OptNodeV5 queryOptInfo(String resId) {
        // Synchronous cache lookup; it does not trigger a request. Use requestOptInfo to fetch.
        RingStatusCache cache = RingStatusCache.getInstance();
        return cache.getOptNode(resId);
    }

    /**
     * Requests the opt info, the result is delivered to the optinfo callback.
     *
     * @param resId The resource id
     */
    @Override
    public void requestOptInfo(String resId) {
        DataRequestHelper h = DataRequestHelper.getInstance();
        // The result arrives through this object's callbacks and is forwarded to optInfoListener.
        h.queryOptInfo(resId, this);
    }

    @Override
    public QueryUserRingStatusResultV5 queryUserRingStatus(String resId) {
        RingStatusCache cache = RingStatusCache.getInstance();
        // resId is used as the cache tag.
        return cache.getRingStatusByTag(resId);
    }

    @Override
    public void requestRingStatus(String resId, String flowId) {
        DataRequestHelper helper = DataRequestHelper.getInstance();
        // The result is delivered to ringStatusListener via onQueryStatusSuccess or
        // onQueryStatusFailed.
        helper.queryBizStatus(resId, this);
    }

    @Override
    public void onQueryStatusFailed(boolean needLogout) {
        if (ringStatusListener != null) {
            ringStatusListener.onQueryStatusFailed(needLogout);
        }
    }

    @Override
    public void onQueryStatusSuccess(QueryUserRingStatusResultV5 result) {
        if (ringStatusListener != null) {
            ringStatusListener.onQueryStatusSuccess(result);
        }
    }

    @Override
    public void onQueryOptInfoFailed(boolean cacheMatch) {
        if (optInfoListener != null) {
            optInfoListener.onQueryOptInfoFailed(cacheMatch);
        }
    }

    @Override
    public void onQueryOptInfoSuccess(OptNodeV5 opt, String tag) {
        if (optInfoListener != null) {
            optInfoListener.onQueryOptInfoSuccess(opt, tag);
        }
    }
}
