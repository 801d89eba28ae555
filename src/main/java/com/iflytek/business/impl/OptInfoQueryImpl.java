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
     * @param number The phone number
     * @return The opt info.
     */
    @Override
    public OptNodeV5 queryOptInfo(String number) {
        // Synchronous cache lookup; it does not trigger a request. Use requestOptInfo to fetch.
        RingStatusCache cache = RingStatusCache.getInstance();
        return cache.getOptNode(number);
    }

    /**
     * Requests the opt info, the result is delivered to the optinfo callback.
     *
     * @param number The phone number
     */
    @Override
    public void requestOptInfo(String number) {
        DataRequestHelper h = DataRequestHelper.getInstance();
        // The result arrives through this object's callbacks and is forwarded to optInfoListener.
        h.queryOptInfo(number, this);
    }

    @Override
    public QueryUserRingStatusResultV5 queryUserRingStatus(String number) {
        RingStatusCache cache = RingStatusCache.getInstance();
        // The number is used as the cache tag.
        return cache.getRingStatusByTag(number);
    }

    @Override
    public void requestRingStatus(String number, String flowId) {
        DataRequestHelper helper = DataRequestHelper.getInstance();
        // The result is delivered to ringStatusListener via onQueryStatusSuccess or
        // onQueryStatusFailed.
        helper.queryBizStatus(number, this);
    }

    @Override
    public void onQueryStatusFailed(boolean networkError) {
        if (ringStatusListener != null) {
            ringStatusListener.onQueryStatusFailed(networkError);
        }
    }

    @Override
    public void onQueryStatusSuccess(QueryUserRingStatusResultV5 result) {
        if (ringStatusListener != null) {
            ringStatusListener.onQueryStatusSuccess(result);
        }
    }

    @Override
    public void onQueryOptInfoFailed(boolean networkError) {
        if (optInfoListener != null) {
            optInfoListener.onQueryOptInfoFailed(networkError);
        }
    }

    @Override
    public void onQueryOptInfoSuccess(OptNodeV5 optNode, String number) {
        if (optInfoListener != null) {
            optInfoListener.onQueryOptInfoSuccess(optNode, number);
        }
    }
}
