/*
 * Carrier node inside the q_opinfo reply, filled by fastjson from short JSON keys. Static helpers
 * map the carrier type codes 1 to 3 to long and short display names. The fee getters fall back to
 * fixed amounts when the reply leaves a fee empty.
 */
package com.iflytek.http.protocol.q_opinfo;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 运营商信息节点
 */
public class OptNodeV5 implements Serializable {

    @JSONField(name="opnm")
    public String mOptName; 

    @JSONField(name="ct")
    public int mOptType; 

    @JSONField(name="seton")
    public String mSetOn; 

    @JSONField(name="diyon")
    public String mDiyOn; 

    @JSONField(name="ringon")
    public String mRingOn; 
    
    @JSONField(name="orderdiyconf")
    public String mOrderDiyConfirm;
    
    @JSONField(name="diyfee")
    public String mDiyFee;
    
    @JSONField(name="ringfee")
    public String mRingFee;
    
    @JSONField(name="imgcode")
    public String mImgCode;
    
    @JSONField(name="province")
    public String mProvince;
    
    
    /**
     * number operate type
     * @return String
     */
    public static String getOperateName(int type){
        // Any type other than 1, 2 or 3 gives an empty string. getOptSimpCompanyName uses the same
        // three codes but returns the shorter names.
        if(type == 1)
            return "中国移动";     
        else if(type == 2)
            return "中国联通";
        else if(type == 3)
            return "中国电信";
        return "";
    }

    public static String getOptSimpCompanyName(int type){
        if(type == 1)
            return "移动";
        else if(type == 2)
            return "联通";
        else if(type == 3)
            return "电信";
        return "";
    }
    
    public String getDiyFee(String vipType) {
        // A non-empty mDiyFee always wins. When it is null or empty, vipType 8 gives 6 and any
        // other vipType, including null, gives 5.
        if (!TextUtils.isEmpty(mDiyFee))
            return mDiyFee;
        else if ("8".equals(vipType))
            return "6";
        else
            return "5";
    }
    
    public String getRingFee() {

        // Returns mRingFee when it has text and otherwise 5; unlike getDiyFee, it has no VIP case.
        if (!TextUtils.isEmpty(mRingFee))
            return mRingFee;
        else
            return "5";
    }
    
    public OptNodeV5() {
    }
    
    @Override
    public String toString() {
        return "ct:" + mOptType + " seton:" + mSetOn + " diyon:" + mDiyOn + " ringon:" + mRingOn + "diycofm:" + mOrderDiyConfirm;
    }
    
    /**
     * Only the on/off flags, the DIY confirm flag and the image code are trimmed. The name, fees
     * and province keep any surrounding whitespace.
     */
    public void trim(){
        if (null != mDiyOn)
            mDiyOn = mDiyOn.trim();
        if(mSetOn != null)
            mSetOn = mSetOn.trim();
        if(mRingOn != null)
            mRingOn = mRingOn.trim();
        if(mOrderDiyConfirm != null)
            mOrderDiyConfirm = mOrderDiyConfirm.trim();
        if(mImgCode != null)
            mImgCode = mImgCode.trim();
    }
}
