/*
 * Reply object that fastjson fills from the JSON keys named in @JSONField. mRetTxt holds the raw
 * reply text, and OptInfoResultParser calls trim once the object is filled.
 */
package com.iflytek.http.protocol.q_opinfo;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.http.protocol.BaseResult;

/**
 * 查询手机运营商信息结果
 */
public class OptInfoResult extends BaseResult {
    
    @JSONField(name="opnode")
    public OptNodeV5 mOptNode;
    
    @JSONField(name="ringstatus")
    public String mRingStatus;

    @JSONField(name="ringdetail")
    public String mRingDetail;

    @JSONField(name="diyringstatus")
    public String mDiyStatus;

    @JSONField(name="diyringdetail")
    public String mDiyDetail;

    @JSONField(name="phoneno")
    public String mPhoneNum;
    
    public String mRetTxt;

    /**
     * Trims the ring and DIY status and detail strings and delegates to the node's own trim.
     * mPhoneNum and mRetTxt are left untouched.
     */
    public void trim(){
        if (null != mRingStatus)
            mRingStatus = mRingStatus.trim();
        if(mDiyStatus != null)
            mDiyStatus = mDiyStatus.trim();
        if(mDiyDetail != null)
            mDiyDetail = mDiyDetail.trim();
        if(mRingDetail != null)
            mRingDetail = mRingDetail.trim();
        if(mOptNode != null)
            mOptNode.trim();
    }
    
    @Override
    public boolean requestSuccess() {
        // TextUtils.equals is null-safe, so a missing return code counts as failure rather than
        // throwing.
        return TextUtils.equals("0000", returnCode);
    }
    
    @Override
    public String toString() {
        return "optNode:" + mOptNode + " ringStatus:" + mRingStatus + " diyStatus:" + mDiyStatus;
    }
}
